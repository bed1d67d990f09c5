/*
 * Stand-in for the predictor API that exported models implement (the maker's library, not
 * served): only the members the program calls.
 */
package com.datarobot.prediction;

import java.util.Map;

public interface IRegressionPredictor extends IPredictorInfo {
    double score(Map<String, ?> row);

    Score<Double> scoreWithExplanations(Map<String, ?> row, ExplanationParams params);
}
