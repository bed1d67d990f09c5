/*
 * Holds time-series metadata that Gson binds from snake_case JSON and turns its raw pieces into
 * typed values. The time step becomes a TimeDelta, and common event triples become CommonEvent
 * lists. The calendar becomes CalendarEvents built with the step's time unit and a flag for
 * whether the series id is numeric. getEvents therefore needs timeStep, calendar, metadata and
 * crossSectionalDimension all to be set.
 */
package hidden.com.datarobot.fear.params;

import hidden.com.datarobot.common.time.CommonEvent;
import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.fear.CalendarEvents;
import hidden.com.datarobot.fear.tuples.Tuples;
import hidden.com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaData {
    @SerializedName("fdw_window") public int[] fdwWindow;
    public MetaDataInfo metadata;
    @SerializedName("cross_sectional_dimension") public String crossSectionalDimension;
    @SerializedName("rare_event_cutoff") public Double rareEventCutoff;
    @SerializedName("effective_fdw_window") public int[] effectiveFdwWindow;
    @SerializedName("forecast_distances") public int[] forecastDistances;
    @SerializedName("time_unit") public DRTimeUnit timeUnit;
    public Calendar calendar;
    @SerializedName("time_step") public Object[] timeStep;
    @SerializedName("cross_series_columns") public String[] crossSeriesColumns;
    @SerializedName("common_events") public Map<String, int[][]> commonEvents;

    public int[] getFdwWindow() {
        return fdwWindow;
    }

    public int[] getEffectiveFdwWindow() {
        return effectiveFdwWindow;
    }

    public int[] getForecastDistances() {
        return forecastDistances;
    }

    public DRTimeUnit getTimeUnit() {
        return timeUnit;
    }

    public boolean isCrossSeries() {
        // A missing or empty crossSeriesColumns both mean the data is not cross-series.
        return crossSeriesColumns != null && crossSeriesColumns.length > 0;
    }

    public boolean isSeriesIdNumeric() {
        // True only when the type code recorded for the cross-sectional column is exactly "N"; a
        // column absent from the map gives false.
        return "N".equals(metadata.universeVarTypes.get(crossSectionalDimension));
    }

    public Tuples.TimeDelta getTimeStep() {
        // timeStep is a two-element list of a number and a DRTimeUnit constant name; a count of
        // 3.0 becomes 3, and the name must match a constant exactly.
        return new Tuples.TimeDelta(((Double) timeStep[0]).intValue(), DRTimeUnit.valueOf((String) timeStep[1]));
    }

    public Map<String, List<CommonEvent>> getCommonEvents() {
        Map<String, List<CommonEvent>> result = new HashMap<>();
        for (String key : commonEvents.keySet()) {
            List<CommonEvent> events = new ArrayList<>();
            // Each int triple is passed positionally to CommonEvent, and a key with no rows maps
            // to an empty list.
            for (int[] event : commonEvents.get(key)) {
                events.add(new CommonEvent(event[0], event[1], event[2]));
            }
            result.put(key, events);
        }
        return result;
    }

    public CalendarEvents getEvents() {
        return CalendarEvents.initializeFromParams(calendar, getTimeStep().getTimeUnit(), isSeriesIdNumeric());
    }

    public double getRareEventCutoff() {
        // Unboxes the Double, so rareEventCutoff must be set before this is called.
        return rareEventCutoff;
    }

    public static class MetaDataInfo {
        @SerializedName("universe_var_types") Map<String, String> universeVarTypes;
    }

}
