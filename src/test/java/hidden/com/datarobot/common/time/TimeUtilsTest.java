/*
 * Tests TimeUtils on millisecond timestamps parsed with F. The cases cover moving by calendar
 * units, aligning to the start of a unit, stepping months one at a time, history ends and month
 * ends, and turning Python strftime patterns into quoted Java patterns. The last test checks that
 * separate PythonCalendar.getInstance calls do not share field state.
 */
package hidden.com.datarobot.common.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hidden.com.datarobot.common.PythonCalendar;
import hidden.com.datarobot.fear.tuples.Tuples;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.Calendar;
import java.util.TimeZone;

class TimeUtilsTest {

    private static final String F = "yyyy-MM-dd HH:mm";

    private static long ms(String date) {
        return TimeUtils.toMilliseconds(date, F);
    }

    /**
     * Month-based steps clamp to the month's last day: Mar 31 back one month is Feb 29 in 2020,
     * Jan 31 plus a quarter is Apr 30, and Feb 29 plus a year is Feb 28.
     */
    @ParameterizedTest
    @CsvSource({"2020-03-31 10:00, 1, MONTH, false, 2020-02-29 10:00", "2020-01-31 00:00, 1, QUARTER, true, 2020-04-30 00:00",
            "2020-02-29 00:00, 1, YEAR, true, 2021-02-28 00:00", "2020-03-01 00:00, 2, DAY, false, 2020-02-28 00:00",
            "2020-03-01 00:00, 3, HOUR, true, 2020-03-01 03:00"})
    void movesByCalendarUnits(String from, int count, DRTimeUnit unit, boolean forward, String expected) {
        assertEquals(ms(expected), TimeUtils.find(ms(from), count, unit, forward));
    }

    /**
     * Jan 8 2020 is a Wednesday, so its week starts on Monday Jan 6.
     */
    @ParameterizedTest
    @CsvSource({"WEEK, 2020-01-06 00:00", "MONTH, 2020-01-01 00:00", "QUARTER, 2020-01-01 00:00",
            "DAY, 2020-01-08 00:00", "HOUR, 2020-01-08 13:00"})
    void alignsToTheStartOfTheUnit(DRTimeUnit unit, String expected) {
        assertEquals(ms(expected), TimeUtils.align(ms("2020-01-08 13:45"), unit));
    }

    @Test
    void findsHistoryEndsMonthByMonth() {
        // Jan 31 + 2 months one at a time passes Feb 29
        assertEquals(ms("2020-03-29 00:00"), TimeUtils.iterative_find(ms("2020-01-31 00:00"), 2, DRTimeUnit.MONTH, true));
        // a gap of one day, then three days back
        assertEquals(ms("2020-01-06 00:00"), TimeUtils.findHistoryEnd(ms("2020-01-10 00:00"),
                new Tuples.FDW(1, 7, DRTimeUnit.DAY), 3));
        // Moves to the last day of the same month and keeps the time of day.
        assertEquals(ms("2020-02-29 12:00"), TimeUtils.pushToTheEndOfMonth(ms("2020-02-03 12:00")));
    }

    @Test
    void convertsPythonFormats() {
        String format = TimeUtils.pythonFormatToJava("%Y-%m-%dT%H:%M:%S.%f it's %% done");
        // Literal text is quoted with ' doubled, %% becomes %, and %f becomes six S.
        assertEquals("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSSSS' it''s % done'", format);
        assertEquals("2020-01-08T13:45:00.000000 it's % done", TimeUtils.toFormat(ms("2020-01-08 13:45"), format));
        // A directive with no mapping is rejected.
        assertThrows(IllegalArgumentException.class, () -> TimeUtils.pythonFormatToJava("%Q"));
    }

    @Test
    void pythonCalendarCallersDoNotShareFields() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        PythonCalendar.getInstance(utc).set(Calendar.YEAR, 1999);
        // A field set through one instance is not set on the next one returned.
        assertFalse(PythonCalendar.getInstance(utc).isSet(Calendar.YEAR));
    }
}
