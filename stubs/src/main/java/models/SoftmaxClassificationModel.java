/*
 * Stand-in model (exported models are not part of this code): a classification model over the
 * labels low, mid and high, the softmax of one weighted sum of x1, x2, x3 per label.
 */
package models;

import com.datarobot.prediction.ExplanationParams;
import com.datarobot.prediction.IClassificationPredictor;
import com.datarobot.prediction.Score;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoftmaxClassificationModel extends LinearModel implements IClassificationPredictor {
    private static final String[] LABELS = {"low", "mid", "high"};
    private static final double[][] WEIGHTS = {{-1, -0.5, 0}, {0.2, 0.2, 0.2}, {1, 0.5, -0.3}};

    @Override
    public String getModelId() {
        return "softmax-classification";
    }

    @Override
    public Map<String, Double> score(Map<String, ?> row) {
        double[] exp = new double[LABELS.length];
        double sum = 0;
        for (int i = 0; i < LABELS.length; i++) {
            exp[i] = Math.exp(linear(row, 0, WEIGHTS[i]));
            sum += exp[i];
        }
        Map<String, Double> result = new LinkedHashMap<>();
        for (int i = 0; i < LABELS.length; i++) {
            result.put(LABELS[i], exp[i] / sum);
        }
        return result;
    }

    /**
     * Explains the most probable label: the contributions to its weighted sum, with its
     * probability held against the thresholds.
     */
    @Override
    public Score<Map<String, Double>> scoreWithExplanations(Map<String, ?> row, ExplanationParams params) {
        Map<String, Double> scores = score(row);
        int best = 0;
        for (int i = 1; i < LABELS.length; i++) {
            if (scores.get(LABELS[i]) > scores.get(LABELS[best])) {
                best = i;
            }
        }
        return new Score<>(scores, explain(row, WEIGHTS[best], scores.get(LABELS[best]), params));
    }

    @Override
    public String[] getClassLabels() {
        return LABELS.clone();
    }
}
