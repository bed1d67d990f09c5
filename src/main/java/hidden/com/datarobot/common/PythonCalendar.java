package hidden.com.datarobot.common;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A Sunday-first-week calendar whose first week needs all seven days in the year, and which is
 * proleptic Gregorian for every date. One cleared instance per time zone is cached, and every
 * caller gets a copy of it.
 */
public class PythonCalendar extends GregorianCalendar {

    private static final Map<TimeZone, Calendar> pythonCalendars = new HashMap<TimeZone, Calendar>();

    public static synchronized Calendar getInstance(TimeZone tz) {
        Calendar cal = pythonCalendars.get(tz);
        if (cal == null) {
            cal = Calendar.getInstance(tz, Locale.US);
            cal.setMinimalDaysInFirstWeek(7);
            cal.setFirstDayOfWeek(Calendar.SUNDAY);
            ((GregorianCalendar) cal).setGregorianChange(new Date(Long.MIN_VALUE));
            cal.clear();
            pythonCalendars.put(tz, cal);
        }
        return (Calendar) cal.clone();
    }

}
