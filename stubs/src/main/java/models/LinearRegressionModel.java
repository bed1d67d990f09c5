/*
 * Stand-in model (exported models are not part of this code): a regression model,
 * PREDICTION = 10 + 1.5 * x1 - 2 * x2 + 0.5 * x3.
 */
package models;

import com.datarobot.prediction.ExplanationParams;
import com.datarobot.prediction.IRegressionPredictor;
import com.datarobot.prediction.Score;

import java.util.Map;

public class LinearRegressionModel extends LinearModel implements IRegressionPredictor {
    private static final double[] WEIGHTS = {1.5, -2, 0.5};

    @Override
    public String getModelId() {
        return "linear-regression";
    }

    @Override
    public double score(Map<String, ?> row) {
        return linear(row, 10, WEIGHTS);
    }

    @Override
    public Score<Double> scoreWithExplanations(Map<String, ?> row, ExplanationParams params) {
        double prediction = score(row);
        return new Score<>(prediction, explain(row, WEIGHTS, prediction, params));
    }
}
