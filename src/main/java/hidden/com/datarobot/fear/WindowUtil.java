/*
 * Static helpers for time-series windows. setTimeSeriesProps stamps a row to score with its
 * forecast distance, timestamp, history end and history. compute_history_window_end derives a
 * history window end from a timestamp. findPreviousValueRecursive does an as-of lookup in a window
 * of feature sources sorted by timestamp: it binary-searches for an exact match, otherwise picks a
 * neighbour by direction and applies a tolerance. When it finds nothing usable, it moves the
 * lookup one time step back and recurses until it leaves the window's time range.
 */
package hidden.com.datarobot.fear;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.tuples.Tuples;
import hidden.com.datarobot.fear.util.ArrayDequeWithGet;

import java.util.List;

public class WindowUtil {

    /**
     * Chooses the neighbour used when no entry matches exactly: FORWARD takes the next later
     * entry, BACKWARD the next earlier one, and NEAREST the closer of the two, with ties going to
     * the earlier one.
     */
    public enum AsofDirection {
        FORWARD,
        BACKWARD,
        NEAREST
    }

    public static void setTimeSeriesProps(
            BaseDataStructure rowToScore, long timestamp, int fd, Tuples.FDW fdw, List<BaseDataStructure> history
    ) {
        rowToScore.forecast_distance = fd;

        // Long.MIN_VALUE means the row has no timestamp yet, so a timestamp already on the row is
        // kept; the history end is then derived from whichever timestamp remains.
        if (rowToScore.timestamp == Long.MIN_VALUE) {
            rowToScore.timestamp = timestamp;
        }

        rowToScore.history_end_timestamp = TimeUtils.findHistoryEnd(
            rowToScore.timestamp, fdw, (int) rowToScore.forecast_distance
        );

        rowToScore.history = history;
        rowToScore.target = null;
    }

    public static long compute_history_window_end(long timestamp, DRTimeUnit timeUnit, int bhg_delta, int fd) {
        // Shifts the timestamp by bhg_delta units with find, then shifts that result by fd units
        // with iterative_find.
        long bhg = TimeUtils.find(timestamp, bhg_delta, timeUnit, false);
        return TimeUtils.iterative_find(bhg, fd, timeUnit, false);
    }

    /**
     * The window must be sorted ascending by timestamp for the binary search to work.
     */
    public static FeatureSource findPreviousValueRecursive(
            ArrayDequeWithGet<FeatureSource> window,
            long lookupDate,
            long tolerance,
            boolean firstSeasonal,
            boolean skipNans,
            Tuples.TimeDelta timeStep,
            AsofDirection asofDirection
    ) {
        int index = windowBinarySearch(window, lookupDate);

        FeatureSource value;

        if (index >= 0) {
            value = window.get(index);
        } else {
            // Decodes the insertion point: for timestamps 10, 20, 30 and lookup 25, the search
            // returns -3, so insertionPoint is 2, higher is 30 and lower is 20.
            int insertionPoint = -(index + 1);
            FeatureSource higherEntry = insertionPoint < window.size() ? window.get(insertionPoint) : null;
            FeatureSource lowerEntry = insertionPoint - 1 >= 0 ? window.get(insertionPoint - 1) : null;
            FeatureSource nearestEntry;
            if (asofDirection == AsofDirection.FORWARD) {
                nearestEntry = higherEntry;
            } else if (asofDirection == AsofDirection.BACKWARD) {
                nearestEntry = lowerEntry;
            } else {
                nearestEntry = getNearest(lookupDate, lowerEntry, higherEntry);
            }

            // Tolerance is inclusive. With NEAREST, lookup 25 and tolerance 4, both neighbours are
            // 5 away, the tie picks 20, and 5 > 4 gives null.
            value = nearestEntry != null &&
                    isWithinTolerance(lookupDate, nearestEntry.getTimestamp().getMilliseconds(), tolerance)
                    ? nearestEntry : null;
        }

        boolean isNan = value != null && value.getFirst().isMissingValue();

        // This reads as (found and not missing) or (missing and not skipped) or firstSeasonal, so
        // when firstSeasonal is set the result is returned even if it is null.
        if (value != null && !isNan || isNan && !skipNans || firstSeasonal) {
            return value;
        }

        // nothing usable here, look one time step back while still inside the window
        final long previousPeriodDate = TimeUtils.find(lookupDate, timeStep, false);
        // Recursion stops once the stepped-back date falls outside the window's first and last
        // timestamps, so its depth is bounded by how many steps span the window.
        if (previousPeriodDate >= window.getFirst().getTimestamp().getMilliseconds()
                && previousPeriodDate <= window.getLast().getTimestamp().getMilliseconds()) {
            return findPreviousValueRecursive(
                    window, previousPeriodDate, tolerance, firstSeasonal, skipNans, timeStep, asofDirection
            );
        }
        return null;
    }

    private static FeatureSource getNearest(long target, FeatureSource a, FeatureSource b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        long diffA = Math.abs(target - a.getTimestamp().getMilliseconds());
        long diffB = Math.abs(target - b.getTimestamp().getMilliseconds());
        // When both distances are equal, a is returned.
        return diffA > diffB ? b : a;
    }

    private static boolean isWithinTolerance(long timeA, long timeB, long toleranceInMilliseconds) {
        return Math.abs(timeA - timeB) <= toleranceInMilliseconds;
    }

    /**
     * Follows the Arrays.binarySearch contract: the index on a match, otherwise -(insertion point
     * + 1). The unsigned shift keeps the midpoint correct even if low + high overflows.
     */
    private static int windowBinarySearch(ArrayDequeWithGet<FeatureSource> window, long timestampMiliseconds) {
        int low = 0;
        int high = window.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            FeatureSource midVal = window.get(mid);
            int cmp = Long.compare(midVal.getTimestamp().getMilliseconds(), timestampMiliseconds);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }
}
