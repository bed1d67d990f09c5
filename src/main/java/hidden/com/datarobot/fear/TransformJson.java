/*
 * Wraps one transform definition given as a JSON object and gives typed access to its fields. The
 * top level holds "name", "transform" and a "parents" array, plus a "params" object whose optional
 * "arguments" object holds the transform's arguments. Accessors that take a default return it when
 * the key is absent or holds JSON null. Accessors without a default call a Gson getAs method on
 * the looked-up element directly, so a missing key throws NullPointerException and a value of the
 * wrong JSON kind makes Gson throw.
 */
package hidden.com.datarobot.fear;

import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.fear.tuples.Tuples;
import hidden.com.google.gson.JsonArray;
import hidden.com.google.gson.JsonElement;
import hidden.com.google.gson.JsonObject;
import hidden.com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransformJson {
    private final JsonObject transformJson;

    private TransformJson(JsonObject transformJson) {
        this.transformJson = transformJson;
    }

    public static TransformJson parseString(String json) {
        // Gson's getAsJsonObject throws IllegalStateException if the text parses to something
        // other than a JSON object.
        return new TransformJson(new JsonParser().parse(json).getAsJsonObject());
    }

    private JsonObject getParams() {
        return transformJson.getAsJsonObject("params");
    }

    /**
     * Returns null when "arguments" or the key is absent; an explicit JSON null comes back as
     * JsonNull, which isNullOrNotExist treats the same as absent. A missing "params" object makes
     * params.has throw NullPointerException.
     */
    private JsonElement getArgument(String argument) {
        JsonObject params = getParams();
        if (params.has("arguments")) {
            return params.getAsJsonObject("arguments").get(argument);
        }
        return null;
    }

    private JsonElement getParam(String param) {
        return getParams().get(param);
    }

    public String getName() {
        return transformJson.get("name").getAsString();
    }

    public String getTypeName() {
        return transformJson.get("transform").getAsString();
    }

    /**
     * Reads the same "transform" key as getTypeName, but maps it to an enum.
     */
    public FeatureTransformType getType() {
        return FeatureTransformType.getEnum(transformJson.get("transform").getAsString());
    }

    public String[] getParents() {
        // Parent names keep the array's order; each element must be a JSON primitive readable as a
        // string.
        JsonArray parentsJson = transformJson.get("parents").getAsJsonArray();
        String[] parents = new String[parentsJson.size()];
        for (int i = 0; i < parentsJson.size(); ++i) {
            parents[i] = parentsJson.get(i).getAsString();
        }

        return parents;
    }

    public int getWindowSize() {
        return getArgumentAsInt("window");
    }

    /**
     * Unlike getArgument, this does not check that "arguments" exists. Values stay JsonElement
     * objects and are not converted to Java types.
     */
    public Map<String, Object> getArguments() {
        Map<String, Object> result = new HashMap<>();
        Map<String, JsonElement> map = getParams().getAsJsonObject("arguments").asMap();
        for (String key: map.keySet()) {
            result.put(key, map.get(key));
        }
        return result;
    }

    public String getMethod() {
        return getArgumentAsString("method").toUpperCase();
    }

    public boolean hasArgument(String argument) {
        JsonElement result = getArgument(argument);
        return !isNullOrNotExist(result);
    }

    public boolean hasNotEmptyArrayArgument(String argument) {
        JsonElement result = getArgument(argument);
        // The argument must be a JSON array when present, otherwise getAsJsonArray throws.
        return !isNullOrNotExist(result) && !result.getAsJsonArray().isEmpty();
    }

    private boolean isNullOrNotExist(JsonElement result) {
        return result == null || result.isJsonNull();
    }

    public String getArgumentAsString(String argument) {
        return getArgument(argument).getAsString();
    }

    public int getArgumentAsInt(String argument) {
        return getArgument(argument).getAsInt();
    }

    public boolean getArgumentAsBoolean(String argument, boolean defaultValue) {
        JsonElement result = getArgument(argument);
        return isNullOrNotExist(result) ? defaultValue : result.getAsBoolean();
    }

    public String getArgumentAsString(String argument, String defaultValue) {
        JsonElement result = getArgument(argument);
        return isNullOrNotExist(result) ? defaultValue : result.getAsString();
    }

    /**
     * Expects a two-element array of count then unit name, so [3, unit] becomes TimeDelta(3, the
     * DRTimeUnit that getEnum returns for that name).
     */
    public Tuples.TimeDelta getArgumentAsTimeStep(String argument) {
        JsonArray array = getArgument(argument).getAsJsonArray();
        return new Tuples.TimeDelta(array.get(0).getAsInt(), DRTimeUnit.getEnum(array.get(1).getAsString()));
    }

    public double getArgumentAsDouble(String argument) {
        return getArgument(argument).getAsDouble();
    }

    public Set<Double> getArgumentAsDoubleSet(String argument) {
        JsonArray argumentJson = getArgument(argument).getAsJsonArray();

        // Repeated values in the JSON array collapse to one entry.
        Set<Double> result = new HashSet<>();

        for (JsonElement jsonElement : argumentJson) {
            result.add(jsonElement.getAsDouble());
        }

        return result;
    }

    public boolean getParamAsBoolean(String param, boolean defaultValue) {
        JsonElement result = getParam(param);
        return isNullOrNotExist(result) ? defaultValue : result.getAsBoolean();
    }

    public String getParamAsString(String param) {
        return getParam(param).getAsString();
    }

    public char getParamAsChar(String param) {
        // An empty string makes charAt(0) throw StringIndexOutOfBoundsException.
        return getParam(param).getAsString().charAt(0);
    }

    public double getParamAsDouble(String param) {
        return getParam(param).getAsDouble();
    }

    @Override
    public String toString() {
        return transformJson.toString();
    }

    /**
     * Returns null, not an empty list, when the argument is absent, null or not an array. Each
     * element must itself be an array, and only its second entry is kept: [["x", 0.5], ["y", 0.7]]
     * gives [0.5, 0.7].
     */
    public List<Double> getArgumentAsDoubleList(String argument) {
        List<Double> result = null;
        if (hasArgument(argument) && getArgument(argument).isJsonArray()) {
            JsonArray argumentJson = getArgument(argument).getAsJsonArray();
            result = new ArrayList<>();
            for (JsonElement jsonElement : argumentJson) {
                result.add(jsonElement.getAsJsonArray().get(1).getAsDouble());
            }
        }
        return result;
    }
}
