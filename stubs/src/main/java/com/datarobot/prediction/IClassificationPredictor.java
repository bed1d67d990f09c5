/*
 * Stand-in for the predictor API that exported models implement (the maker's library, not
 * served): only the members the program calls.
 */
package com.datarobot.prediction;

import java.util.Map;

public interface IClassificationPredictor extends IPredictorInfo {
    /**
     * Probability of every class label.
     */
    Map<String, Double> score(Map<String, ?> row);

    Score<Map<String, Double>> scoreWithExplanations(Map<String, ?> row, ExplanationParams params);

    String[] getClassLabels();
}
