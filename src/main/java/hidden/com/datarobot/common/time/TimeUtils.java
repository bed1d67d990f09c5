package hidden.com.datarobot.common.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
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
}
