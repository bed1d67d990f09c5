package hidden.com.datarobot.common.time;

import java.io.Serializable;

/**
 * One date on which an event of a common events group happened, as year, month (1-12) and day of
 * month.
 */
public class CommonEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int year;
    private final int month;
    private final int day;

    public CommonEvent(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public String toString() {
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
