/*
 * Declares how a rating table receives its ParameterLoader and how it exposes the names of its
 * numeric and string predictors, both as arrays and as name-to-int maps.
 */
package hidden.com.datarobot.common;

import java.util.Map;

public interface IRatingTable {
    void setParameterLoader(ParameterLoader pl);

    Map<String, Integer> getDoublePredictorsMap();

    Map<String, Integer> getStringPredictorsMap();

    String[] getDoublePredictors();

    String[] getStringPredictors();
}
