/*
 * Time helpers for the batch engine: format renders epoch milliseconds as UTC text, customFind
 * moves a timestamp forward or back by a count of time units and hands year steps to
 * calendarToMillis, and parseEffectiveFdw reads a forecast-window bound from a predictor's model
 * info. The methods share no state.
 */
package hidden.com.datarobot.batch.processor.engine;

import com.datarobot.prediction.ITimeSeriesRegressionPredictor;

import hidden.com.datarobot.common.PythonCalendar;
import hidden.com.datarobot.common.VertexHelper;
import hidden.com.datarobot.common.time.DRTimeUnit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Utils {

    /**
     * A null timestamp gives null. The pattern is applied in UTC with the US locale, so the output
     * does not depend on host settings.
     */
    static String format(Long unixTimeMillis, String dateFormat) {
        if (null == unixTimeMillis) return null;

        SimpleDateFormat fmt = new SimpleDateFormat(dateFormat, Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(unixTimeMillis);
        String result = fmt.format(date);

        // With a six-digit fraction pattern the formatter writes milliseconds as six digits, so
        // 123 ms gives ".000123Z"; this step turns that into ".123000Z". A zero or negative
        // remainder skips the rewrite.
        long microseconds = unixTimeMillis % 1000;
        if ((microseconds > 0) && dateFormat.endsWith(".SSSSSS'Z'")) {
            String templateMicroseconds = String.format(".%06dZ", microseconds);
            String replaceString = String.format(".%06dZ", (microseconds * 1000) % 1000000);
            result = result.replace(templateMicroseconds, replaceString);
        }
        return result;
    }

    static int parseEffectiveFdw(ITimeSeriesRegressionPredictor itsp) {
        String effectiveFdw = (String) itsp.getModelInfo().get("Effective-FDW");
        // Model info must hold the form "(a,b)" with no spaces, and the second number is returned,
        // so "(1,7)" yields 7; any other form throws.
        Pattern p = Pattern.compile("\\((\\d+),(\\d+)\\)");
        Matcher m = p.matcher(effectiveFdw);
        if (!m.matches()) {
            throw new RuntimeException("Failed to parse effective fdw from: " + effectiveFdw);
        }
        return Integer.parseInt(m.group(2));
    }

    /**
     * Units up to QUARTER add a fixed span, with a month counted as 31 days and a quarter as 93.
     * For example, two WEEKs back from t gives t - 1,209,600,000. Only YEAR goes through the
     * calendar.
     */
    static long customFind(long from, int qty, DRTimeUnit timeUnit, boolean isForward) {
        int sign = isForward ? 1 : -1;
        switch (timeUnit) {
            case MILLISECOND:
                return from + sign * TimeUnit.MILLISECONDS.toMillis(qty);
            case SECOND:
                return from + sign * TimeUnit.SECONDS.toMillis(qty);
            case MINUTE:
                return from + sign * TimeUnit.MINUTES.toMillis(qty);
            case HOUR:
                return from + sign * TimeUnit.HOURS.toMillis(qty);
            case DAY:
                return from + sign * TimeUnit.DAYS.toMillis(qty);
            case WEEK:
                return from + sign * TimeUnit.DAYS.toMillis(qty * 7);
            case MONTH:
                return from + sign * TimeUnit.DAYS.toMillis(qty * 31);
            case QUARTER:
                return from + sign * TimeUnit.DAYS.toMillis(qty * 93);
            case YEAR:
                return calendarToMillis(from, Calendar.YEAR, qty, sign);
            default:
                throw new UnsupportedOperationException("Unknow unit [" + timeUnit + "]");
        }
    }

    static long calendarToMillis(long from, int calendarField, int qty, int sign) {
        // getInstance hands out a copy, so changing it here touches no other caller.
        Calendar calendar = PythonCalendar.getInstance(VertexHelper.UTC_TIMEZONE);
        calendar.setTimeInMillis(from);
        // Adding to a UTC calendar field lets the length of a year follow the calendar rather than
        // a fixed day count.
        calendar.add(calendarField, sign * qty);
        return calendar.getTimeInMillis();
    }
}
