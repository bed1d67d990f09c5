/*
 * Stand-in for the predictor API that exported models implement (the maker's library, not
 * served): only the members the program calls.
 */
package com.datarobot.prediction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IGenericPredictor extends IPredictorInfo {
    /**
     * One output row for every input row, in input order.
     */
    List<LinkedHashMap<String, ?>> scoreToMap(List<? extends Map<String, ?>> rows);

    String[] getClassLabels();
}
