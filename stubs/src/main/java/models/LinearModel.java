/*
 * Stand-in model (exported models are not part of this code): a base for the small models the
 * program finds on the classpath. Each computes its scores from the input row by its own rule.
 */
package models;

import com.datarobot.prediction.ExplanationParams;
import com.datarobot.prediction.Score;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A weighted sum of named numeric columns plus an intercept. A column's contribution is its
 * weight times its value; explanations are the strongest contributions.
 */
abstract class LinearModel {
    static final String[] COLUMNS = {"x1", "x2", "x3"};

    static double value(Map<String, ?> row, String column) {
        Object value = row.get(column);
        if (value == null || value.toString().isEmpty()) {
            throw new IllegalArgumentException("Column [" + column + "] is missing");
        }
        try {
            return Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Column [" + column + "] is not a number: " + value);
        }
    }

    static double linear(Map<String, ?> row, double intercept, double[] weights) {
        double result = intercept;
        for (int i = 0; i < COLUMNS.length; i++) {
            result += weights[i] * value(row, COLUMNS[i]);
        }
        return result;
    }

    /**
     * The strongest maxCodes contributions, or none when the prediction lies between the
     * thresholds (a missing threshold leaves that side open; with neither, every row gets them).
     */
    static List<Score.Explanation> explain(Map<String, ?> row, double[] weights, double prediction, ExplanationParams params) {
        List<Score.Explanation> result = new ArrayList<>();
        Double low = params.getThresholdLow();
        Double high = params.getThresholdHigh();
        boolean between = (low != null || high != null)
                && (low == null || prediction > low) && (high == null || prediction < high);
        if (between) {
            return result;
        }
        for (int i = 0; i < COLUMNS.length; i++) {
            result.add(new Score.Explanation(COLUMNS[i], row.get(COLUMNS[i]), weights[i] * value(row, COLUMNS[i])));
        }
        result.sort(Comparator.comparingDouble((Score.Explanation e) -> -Math.abs(e.getStrength())));
        return result.subList(0, Math.min(params.getMaxCodes(), result.size()));
    }
}
