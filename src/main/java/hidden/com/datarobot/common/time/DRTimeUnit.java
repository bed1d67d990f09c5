package hidden.com.datarobot.common.time;

/**
 * Time units of a time step. approx() is the length of one unit in milliseconds; months,
 * quarters and years use their average length in a 365-day year. ROW counts rows: a row-based
 * series stamps its rows with their row numbers, so one row is 1.
 */
public enum DRTimeUnit {
    MILLISECOND(1L),
    SECOND(1000L),
    MINUTE(60L * 1000L),
    HOUR(60L * 60L * 1000L),
    DAY(24L * 60L * 60L * 1000L),
    WEEK(7L * 24L * 60L * 60L * 1000L),
    MONTH(365L * 24L * 60L * 60L * 1000L / 12L),
    QUARTER(365L * 24L * 60L * 60L * 1000L / 4L),
    YEAR(365L * 24L * 60L * 60L * 1000L),
    ROW(1L);

    private final long approx;

    DRTimeUnit(long approx) {
        this.approx = approx;
    }

    public long approx() {
        return approx;
    }

    /**
     * Takes a unit name in any letter case, for example "day" or "DAY".
     */
    public static DRTimeUnit getEnum(String name) {
        return valueOf(name.trim().toUpperCase());
    }
}
