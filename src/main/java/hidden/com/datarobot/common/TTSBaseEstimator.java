/*
 * Base for time-series estimators that map row timestamps onto a per-thread grid of time values.
 * Each thread must call set_this_common_grid before the index methods run, because they read the
 * grid through this_common_grid and dereference it; remove_this_common_grid clears it again.
 * _get_date_index takes the row-based path when is_row_based or internal_reg is set. That path
 * extends the grid with dates past its end, can store the extension for the thread, and turns
 * NP.digitize bin numbers into zero-based positions.
 */
package hidden.com.datarobot.common;

import hidden.com.datarobot.common.numpy.NP;
import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.common.tuple.Tuple;
import hidden.com.datarobot.common.util.DRArrayList;
import hidden.com.datarobot.common.util.DRList;
import hidden.com.datarobot.common.util.DRLogger;

import java.io.IOException;
import java.io.ObjectInputStream;

/* Time Series Estimator */
public abstract class TTSBaseEstimator extends BaseEstimator {
    /* Field */
    protected DRLogger log = DRLogger.getInstance();
    public boolean exponential_trend;
    public boolean tts_periodicity;
    public DRList<Long> init_common_grid;
    /**
     * Transient, so serialization skips it and readObject makes a new one. It is per-thread, so
     * concurrent callers extend their own grid without touching others'.
     */
    private transient ThreadLocal<DRList<Long>> threadLocal_common_grid = new ThreadLocal<>();
    public Tuple<Integer, DRTimeUnit> time_step;
    public String dateFormat;
    public boolean is_row_based;
    public boolean internal_reg;

    /* Methods */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // defaultReadObject leaves the transient field null, so without the next line the first
        // grid access after deserialization would throw NullPointerException.
        in.defaultReadObject();
        threadLocal_common_grid = new ThreadLocal<>();
    }

    /**
     * Returns null on a thread that has not called set_this_common_grid, and again after
     * remove_this_common_grid.
     */
    public DRList<Long> this_common_grid() {
        return threadLocal_common_grid.get();
    }

    public void set_this_common_grid(DRList<Long> common_grid) {
        threadLocal_common_grid.set(common_grid);
    }

    /**
     * Clears only the calling thread's grid; without this, a later call on the same reused thread
     * still sees the grid set earlier.
     */
    public void remove_this_common_grid() {
        threadLocal_common_grid.remove();
    }

    @Override
    public double predict(final BaseDataStructure in) throws Exception {
        return 0d;
    }


    /**
     * The cast drops any fraction, so 1.9 becomes 1, before TimeUtils.toMilliseconds interprets
     * the value according to dateFormat.
     */
    protected long getTimeStamp(double timestamp) {
        return TimeUtils.toMilliseconds((long) timestamp, dateFormat);
    }


    protected DRList<Long> _get_date_index(DRList<Long> x_dates) {
        return _get_date_index(x_dates,true);
    }

    protected DRList<Long> _get_date_index(DRList<Long> x_dates, boolean update_grid) {
        if (!this.is_row_based && !(this.internal_reg))
            return _get_regular_index(x_dates);
        else return _get_row_index(x_dates, update_grid);
    }

    protected DRList<Long> _get_regular_index(DRList<Long> x_dates) {
        final Long end = this_common_grid().last();
        final Long end_x = x_dates.max();

        if (end < end_x) {
        }

        throw new IllegalArgumentException("_get_regular_index not implmemented yet");
    }

    protected DRList<Long> _get_row_index(DRList<Long> x_dates, boolean update_grid) {

        log.log("\tSTART _get_row_index");
        log.logPythonTimeUnit("x_dates", x_dates);
        log.logPythonTimeUnit("this.common_grid", this_common_grid());
        log.logDates("this.common_grid: (format)", this_common_grid());

        long end = this_common_grid().last();
        long end_x = x_dates.max();
        // Used as it is when no date lies past the grid's last entry; otherwise the extended grid
        // below replaces it.
        DRList<Long> temp_common_grid = new DRArrayList<>(this_common_grid());

        // Example: with grid [10, 20, 30] and dates [20, 35, 35, 40], end is 30 and end_x is 40.
        // The values above 30 (35, 35, 40) pass the filter, NP.unique reduces them, and NP.append
        // adds them after the grid. Dates at or before the last grid entry never extend the grid.
        if (end < end_x) {
            DRList<Long> filteredByMask = NP.filter(x_dates, a -> a > end);
            DRList<Long> uniques = NP.unique(filteredByMask);
            log.logPythonTimeUnit("uniques", uniques);
            temp_common_grid = NP.append(this_common_grid(), uniques);

            // With update_grid false, the extended grid serves this call only, and the thread's
            // stored grid stays unchanged for the next call.
            if (update_grid) {
                log.logPythonTimeUnit("Before update common_grid: ", this_common_grid());
                this.set_this_common_grid(temp_common_grid);
                log.logPythonTimeUnit("After update common_grid", this_common_grid());
            }
        }

        log.logPythonTimeUnit("NP.digitize x_dates:", x_dates);
        log.logPythonTimeUnit("NP.digitize temp_common_grid: ", temp_common_grid);
        log.logDates("NP.digitize x_dates: (format)", x_dates);
        log.logDates("NP.digitize temp_common_grid (format): ", temp_common_grid);

        DRList<Long> index = NP.digitize(x_dates, temp_common_grid);
        // Shifts each nonzero bin number down by one and keeps 0 as 0, so bin numbers 0 and 1 both
        // give position 0: [0, 1, 3] becomes [0, 0, 2].
        index.replaceAll(a -> (a == 0l ? 0l : a - 1l));

        log.log("index:" + index);
        log.log("\tEND _get_row_index");
        return index;
    }
}
