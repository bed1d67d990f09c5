/*
 * Groups small tuple types that give named accessors over the first and second items of the
 * generic Tuple. They cover a unit count with a time unit, a timestamp with a string key that
 * sorts by both, a row to score with its origin row, and a window given by end and start offsets
 * plus a unit held outside the pair.
 */
package hidden.com.datarobot.fear.tuples;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.common.tuple.Tuple;

import java.io.Serializable;

public class Tuples implements Serializable {
    public static class TimeDelta extends Tuple<Integer, DRTimeUnit> {
        public TimeDelta(Integer unitCount, DRTimeUnit timeUnit) {
            super(unitCount, timeUnit);
        }

        public Integer getUnitCount() {
            return getFirstItem();
        }

        public DRTimeUnit getTimeUnit() {
            return getSecondItem();
        }

        /**
         * Return approximated delta between unit counts in milliseconds.
         * @return the approximated delta between unit counts in milliseconds.
         */
        public long getApproxDuration() {
            // Multiplies the unit count by the unit's approx() value, so 3 units give three times
            // that value.
            return getUnitCount() * getTimeUnit().approx();
        }
    }

    /**
     * Key ordered by timestamp, then by string key.
     */
public static class TimestampToStringKey extends Tuple<Long, String> implements Comparable<TimestampToStringKey> {
    
    public TimestampToStringKey(Long timestamp, String seriesKey) {
        super(timestamp, seriesKey);
    }

    public Long getTimestamp() {
        return getFirstItem();
    }

    public String getStringKey() {
        return getSecondItem();
    }

    @Override
    public int compareTo(TimestampToStringKey other) {
        long res = this.getTimestamp() - other.getTimestamp();
        // The sign of the timestamp difference puts earlier keys first; equal timestamps fall back
        // to String ordering, so (5, "a") sorts before (5, "b").
        return res != 0 ? (res > 0 ? 1 : -1) : this.getStringKey().compareTo(other.getStringKey());
    }
}

    /**
     * Pairs a row to score with the row it originated from.
     */
    public static class RowToScoreToOriginRow extends Tuple<BaseDataStructure, BaseDataStructure> {
        public RowToScoreToOriginRow(BaseDataStructure rowToScore, BaseDataStructure originRow) {
            super(rowToScore, originRow);
        }

        public BaseDataStructure getRowToScore() {
            return getFirstItem();
        }

        public BaseDataStructure getOriginRow() {
            return getSecondItem();
        }
    }

    /**
     * Window bounded by end and start offsets in the given time unit.
     */
    public static class FDW extends Tuple<Integer, Integer> {
        private final DRTimeUnit unit;

        public FDW(Integer end, Integer start, DRTimeUnit unit) {
            super(end, start);
            this.unit = unit;
        }

        public Integer getEnd() {
            return getFirstItem();
        }

        public Integer getStart() {
            return getSecondItem();
        }

        public int getSize() {
            // The constructor takes end before start, so FDW(1, 7, unit) has a size of 7 - 1 = 6
            // units.
            return getStart() - getEnd();
        }

        public long getSizeInMilliseconds() {
            // Scales the unit-count size by the unit's approx() value, the same conversion
            // TimeDelta uses.
            return getSize() * unit.approx();
        }

        public DRTimeUnit getUnit() {
            return unit;
        }
    }
}
