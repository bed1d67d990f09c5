package hidden.com.datarobot.common.time;

import hidden.com.datarobot.fear.tuples.Tuples;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date conversions in UTC. Formats are SimpleDateFormat patterns.
 */
public class TimeUtils {

    /**
     * Parses the text with the format and returns epoch milliseconds. Text after the part the
     * format covers is ignored, so "yyyy-MM-dd" reads "2020-01-02T00:00:00Z" as 2020-01-02.
     */
    public static long toMilliseconds(String date, String format) {
        try {
            return utcFormat(format).parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Failed to parse date [" + date + "] with format [" + format + "]", e);
        }
    }

    /**
     * Reads a date held as a number whose digits are the date in the format, for example
     * 20200102 with "yyyyMMdd".
     */
    public static long toMilliseconds(long date, String format) {
        return toMilliseconds(Long.toString(date), format);
    }

    private static SimpleDateFormat utcFormat(String format) {
        SimpleDateFormat result = new SimpleDateFormat(format, Locale.US);
        result.setTimeZone(TimeZone.getTimeZone("UTC"));
        return result;
    }

    /**
     * Python strftime directives and the SimpleDateFormat patterns they become.
     */
    private static final Map<Character, String> PYTHON_DIRECTIVES = new HashMap<>();

    static {
        PYTHON_DIRECTIVES.put('Y', "yyyy");
        PYTHON_DIRECTIVES.put('y', "yy");
        PYTHON_DIRECTIVES.put('m', "MM");
        PYTHON_DIRECTIVES.put('d', "dd");
        PYTHON_DIRECTIVES.put('H', "HH");
        PYTHON_DIRECTIVES.put('I', "hh");
        PYTHON_DIRECTIVES.put('M', "mm");
        PYTHON_DIRECTIVES.put('S', "ss");
        PYTHON_DIRECTIVES.put('f', "SSSSSS");
        PYTHON_DIRECTIVES.put('p', "a");
        PYTHON_DIRECTIVES.put('b', "MMM");
        PYTHON_DIRECTIVES.put('B', "MMMM");
        PYTHON_DIRECTIVES.put('a', "EEE");
        PYTHON_DIRECTIVES.put('A', "EEEE");
        PYTHON_DIRECTIVES.put('j', "DDD");
        PYTHON_DIRECTIVES.put('z', "Z");
        PYTHON_DIRECTIVES.put('Z', "z");
    }

    /**
     * Formats epoch milliseconds with the format, in UTC.
     */
    public static String toFormat(long timestamp, String format) {
        return utcFormat(format).format(new Date(timestamp));
    }

    /**
     * Turns a Python strftime format into a SimpleDateFormat pattern: "%Y-%m-%dT%H:%M:%S" gives
     * "yyyy-MM-dd'T'HH:mm:ss". Other text is kept as quoted literal text; an unknown directive
     * throws IllegalArgumentException.
     */
    public static String pythonFormatToJava(String format) {
        StringBuilder result = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '%' && i + 1 < format.length() && format.charAt(i + 1) != '%') {
                String pattern = PYTHON_DIRECTIVES.get(format.charAt(++i));
                if (pattern == null) {
                    throw new IllegalArgumentException("Unknown directive [%" + format.charAt(i) + "] in [" + format + "]");
                }
                appendLiteral(result, literal);
                result.append(pattern);
            } else {
                if (c == '%') {
                    i++;
                }
                literal.append(c);
            }
        }
        appendLiteral(result, literal);
        return result.toString();
    }

    private static void appendLiteral(StringBuilder result, StringBuilder literal) {
        if (literal.length() > 0) {
            result.append('\'').append(literal.toString().replace("'", "''")).append('\'');
            literal.setLength(0);
        }
    }

    /**
     * Moves the timestamp by count units, forward or backward, in UTC. Months, quarters and years
     * move by the calendar and keep the day of month where the target month has it (Mar 31 less
     * one month is Feb 29 in 2020); ROW moves by count, as rows are stamped with their numbers.
     */
    public static long find(long timestamp, int count, DRTimeUnit unit, boolean isForward) {
        long qty = isForward ? count : -count;
        switch (unit) {
            case MONTH:
                return utc(timestamp).plusMonths(qty).toInstant().toEpochMilli();
            case QUARTER:
                return utc(timestamp).plusMonths(3 * qty).toInstant().toEpochMilli();
            case YEAR:
                return utc(timestamp).plusYears(qty).toInstant().toEpochMilli();
            default:
                return timestamp + qty * unit.approx();
        }
    }

    public static long find(long timestamp, Tuples.TimeDelta delta, boolean isForward) {
        return find(timestamp, delta.getUnitCount(), delta.getTimeUnit(), isForward);
    }

    /**
     * Moves one unit at a time, count times. For months this differs from find: from Jan 31 two
     * months forward is Mar 29 in 2020 (through Feb 29), where find gives Mar 31.
     */
    public static long iterative_find(long timestamp, int count, DRTimeUnit unit, boolean isForward) {
        long result = timestamp;
        for (int i = 0; i < count; i++) {
            result = find(result, 1, unit, isForward);
        }
        return result;
    }

    /**
     * Truncates the timestamp to the start of its unit in UTC: its second, minute, hour, day, week
     * (Monday), month, quarter or year. MILLISECOND and ROW leave it as it is.
     */
    public static long align(long timestamp, DRTimeUnit unit) {
        ZonedDateTime date = utc(timestamp);
        switch (unit) {
            case MILLISECOND:
            case ROW:
                return timestamp;
            case SECOND:
                date = date.truncatedTo(ChronoUnit.SECONDS);
                break;
            case MINUTE:
                date = date.truncatedTo(ChronoUnit.MINUTES);
                break;
            case HOUR:
                date = date.truncatedTo(ChronoUnit.HOURS);
                break;
            case DAY:
                date = date.truncatedTo(ChronoUnit.DAYS);
                break;
            case WEEK:
                date = date.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                break;
            case MONTH:
                date = date.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1);
                break;
            case QUARTER:
                date = date.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1)
                        .withMonth((date.getMonthValue() - 1) / 3 * 3 + 1);
                break;
            default:
                date = date.truncatedTo(ChronoUnit.DAYS).withDayOfYear(1);
        }
        return date.toInstant().toEpochMilli();
    }

    /**
     * The history end of a row to score: the blind history gap (the FDW end) back from the row's
     * timestamp, then the forecast distance back one unit at a time, both in the FDW unit.
     */
    public static long findHistoryEnd(long timestamp, Tuples.FDW fdw, int forecastDistance) {
        long gapEnd = find(timestamp, fdw.getEnd(), fdw.getUnit(), false);
        return iterative_find(gapEnd, forecastDistance, fdw.getUnit(), false);
    }

    /**
     * The same time of day on the last day of the timestamp's month, in UTC.
     */
    public static long pushToTheEndOfMonth(long timestamp) {
        return utc(timestamp).with(TemporalAdjusters.lastDayOfMonth()).toInstant().toEpochMilli();
    }

    private static ZonedDateTime utc(long timestamp) {
        return Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.UTC);
    }
}
