/*
 * Wraps one task description parsed from JSON, holding a class name, an output variable type, a
 * display name and an untyped arguments map, and exposes typed accessors over that map. Because
 * the map's values are loosely typed, accessors cast them, coerce numbers through objectToInt,
 * turn non-string values into strings through getString, and upper-case names before enum lookups.
 * The keys come from Constants. Some accessors fall back to a default when a key is missing, while
 * others require the key to be present.
 */
package hidden.com.datarobot.fear.params;

import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.fear.rolling.Execution;
import hidden.com.datarobot.fear.rolling.params.CategoricalStatsExecutionParams;
import hidden.com.datarobot.fear.tuples.Tuples;
import hidden.com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Task {
    @SerializedName("classname")
    String className;
    Map<String, Object> arguments;

    @SerializedName("output_vartype")
    String outputVartype;
    String name;

    public char getOutputVartype() {
        // Only the first character is used, so "NUM" gives 'N'; outputVartype must be non-empty.
        return outputVartype.charAt(0);
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    public int getWindowSize() {
        // The window arrives as a Double and is truncated, and the key must be present.
        return ((Double) arguments.get(Constants.WINDOW)).intValue();
    }

    public boolean useLogTransform() {
        return (Boolean) arguments.getOrDefault(Constants.LOG_TRANSFORM, false);
    }

    public String getFeatureName() {
        // Removes every occurrence of " (actual)", so "sales (actual)" becomes "sales".
        return name.replace(" (actual)", "");
    }

    public String getClassName() {
        return className;
    }

    public Execution getAggregation() {
        // The aggregation name is upper-cased before the lookup, so lower-case input is treated as
        // its upper-case form; the key must be present.
        return Execution.getEnum(((String) arguments.get(Constants.AGGREGATION)).toUpperCase());
    }

    public String getGroupByColumn() {
        return getString(Constants.GROUP_BY_COLUMN, "");
    }

    public CategoricalStatsExecutionParams.MostFrequentScheme getMostFrequentScheme() {
        // A missing key defaults to "NONE"; the upper-cased text must name a MostFrequentScheme
        // constant, or valueOf throws IllegalArgumentException.
        return CategoricalStatsExecutionParams.MostFrequentScheme.valueOf(getString(Constants.MOST_FREQUENT_SCHEME, "NONE").toUpperCase());
    }

    public Execution getMethod() {
        // There is no default here, so the method key must be present.
        return Execution.getEnum(getString(Constants.METHOD, null).toUpperCase());
    }

    public boolean getFirstSeasonalReplacement(boolean defaultValue) {
        return (Boolean) arguments.getOrDefault(Constants.FIRST_SEASONAL_REPLACEMENT, defaultValue);
    }

    public Double getTolerance() {
        return (Double) arguments.get(Constants.TOLERANCE);
    }

    public String getMatchingSeason() {
        return (String) arguments.getOrDefault(Constants.MATCHING_SEASON, "");
    }

    public boolean excludeUncommonEvents() {
        return (Boolean) arguments.getOrDefault(Constants.EXCLUDE_UNCOMMON_EVENTS, false);
    }

    public List<Double> getHourOfWeekWeights() {
        if (!arguments.containsKey(Constants.HOUR_OF_WEEK_WEIGHTS)) {
            return null;
        }
        ArrayList weights = (ArrayList) arguments.get(Constants.HOUR_OF_WEEK_WEIGHTS);
        // Returns null both when the key is absent and when the list is null or empty, never an
        // empty list.
        if (weights == null ||  weights.isEmpty()) {
            return null;
        } else {
            List<Double> result = new ArrayList<>(weights.size());
            for (Object element: weights) {
                // Each element is itself a list whose second entry is kept; [[0, 1.5], [1, 2.0]]
                // yields [1.5, 2.0].
                Double value = (Double)((ArrayList)element).get(1);
                result.add(value);
            }
            return result;
        }
    }

    public int getK() {
        // k must be present, since the Integer is unboxed to int.
        return getInt(Constants.K);
    }

    public Tuples.TimeDelta getPeriod() {
        if (!arguments.containsKey("period")) {
            return null;
        }
        ArrayList period = (ArrayList) arguments.get(Constants.PERIOD);
        // period is a list of a count and a DRTimeUnit name, and the count may be a Double or an
        // Integer; [2.0, name] gives a count of 2.
        return new Tuples.TimeDelta(objectToInt(period.get(0)), DRTimeUnit.valueOf((String) period.get(1)));
    }

    public String getComparedLabel() {
        return getString(Constants.COMPARED_LABEL, null);
    }

    private Integer getInt(String name) {
        Object value = arguments.get(name);
        return objectToInt(value);
    }

    /**
     * Accepts a Double, truncating 2.9 to 2, or an Integer; null comes back as null, and any other
     * type fails the cast.
     */
    private Integer objectToInt(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            return ((Double) value).intValue();
        }
        return (Integer) value;
    }

    public Set<Double> getInflatedValues() {
        // The key must be present and every element must be a Double; duplicate values collapse in
        // the set.
        ArrayList values = (ArrayList) arguments.get(Constants.INFLATED_VALUES);
        Set<Double> result = new HashSet<>();
        for (Object value: values) {
            result.add((Double) value);
        }
        return result;
    }

    private String getString(String name, String defaultValue) {
        // A missing key and a null value both give the default; other non-string values use
        // toString, so 3.0 becomes "3.0".
        if (arguments.get(name) == null) {
            return defaultValue;
        } else if (arguments.get(name) instanceof String) {
            return (String) arguments.get(name);
        } else {
            return arguments.get(name).toString();
        }
    }

    private Boolean getBoolean(String name, Boolean defaultValue) {
        return (Boolean) arguments.getOrDefault(name, defaultValue);
    }

    public String removeSpecialEvents() {
        // Defaults to "always", which is returned as "ALWAYS"; any supplied value is upper-cased
        // too.
        return getString(Constants.REMOVE_SPECIAL_EVENTS, "always").toUpperCase();
    }

    public boolean handleEndOfMonth() {
        return getBoolean(Constants.HANDLE_END_OF_MONTH, false);
    }

    public boolean removeUncommonEvents() {
        return getBoolean(Constants.REMOVE_UNCOMMON_EVENTS, false);
    }

    public boolean extractFlags() {
        return getBoolean(Constants.EXTRACT_FLAGS, false);
    }

    public Tuples.TimeDelta getShortPeriod() {
        // A missing short_period gives null rather than failing; getLongPeriod below behaves the
        // same way.
        ArrayList period = (ArrayList) arguments.get(Constants.SHORT_PERIOD);
        if (period == null) {
            return null;
        }
        return new Tuples.TimeDelta(objectToInt(period.get(0)), DRTimeUnit.valueOf((String) period.get(1)));
    }

    public Tuples.TimeDelta getLongPeriod() {
        ArrayList period = (ArrayList) arguments.get(Constants.LONG_PERIOD);
        if (period == null) {
            return null;
        }
        return new Tuples.TimeDelta(objectToInt(period.get(0)), DRTimeUnit.valueOf((String) period.get(1)));
    }

    public DRTimeUnit getTimeUnit() {
        // No default is given and the text is not upper-cased, so the key must be present and
        // spell a DRTimeUnit constant exactly.
        return DRTimeUnit.valueOf(getString(Constants.TIME_UNIT, null));
    }

    public String getCycle() {
        return getString(Constants.CYCLE, null);
    }

    public int getNumberOfDays() {
        // Reads key "N", which must be present because the Integer is unboxed as in getK.
        return getInt(Constants.N);
    }
}
