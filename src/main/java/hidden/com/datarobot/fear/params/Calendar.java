/*
 * Holds calendar event data that Gson binds from snake_case JSON keys. The stored date-time
 * pattern is converted from Python style to a Java pattern each time it is read.
 */
package hidden.com.datarobot.fear.params;

import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.google.gson.annotations.SerializedName;

public class Calendar {
    @SerializedName("datetime_format") public String datetimeFormat;
    @SerializedName("event_dates") public long[] eventDates;
    @SerializedName("event_types") public String[] eventTypes;
    @SerializedName("event_csd") public String[] eventCsd;
    @SerializedName("event_durations") public String[] eventDurations;

    public String getDatetimeFormat() {
        return TimeUtils.pythonFormatToJava(datetimeFormat);
    }

    /**
     * Counts entries by eventDates alone, so eventDates must be set.
     */
    public int size() {
        return eventDates.length;
    }
}
