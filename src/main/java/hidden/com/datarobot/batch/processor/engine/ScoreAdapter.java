/*
 * Turns one prediction into an output row. toRow fills a LinkedHashMap in a fixed order:
 * passthrough columns, then the subclass's prediction columns from addScores, then explanation
 * columns. Insertion order is therefore the column order. The regression subclass writes one value
 * under its prediction name, and the classification subclass writes one probability per label.
 * addPassthroughColumns is static so that the time series adapter can apply the same selection
 * rule to its own output rows.
 */
package hidden.com.datarobot.batch.processor.engine;

import com.datarobot.prediction.ExplanationParams;
import com.datarobot.prediction.Score;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One scored row as an output row: the passthrough columns of the input row, the prediction
 * columns, then, when explanations were asked for, maxCodes numbered explanation columns (feature
 * name, its value in the row, strength), left empty where the row has fewer.
 */
abstract class ScoreAdapter<T> {
    protected final T score;
    protected final ExplanationParams params;
    protected final List<Score.Explanation> explanations;
    protected final LinkedHashMap<String, ?> row;
    protected final Set<String> passthroughColumns;

    protected ScoreAdapter(T score, ExplanationParams params, List<Score.Explanation> explanations,
                           LinkedHashMap<String, ?> row, Set<String> passthroughColumns) {
        this.score = score;
        this.params = params;
        this.explanations = explanations;
        this.row = row;
        this.passthroughColumns = passthroughColumns;
    }

    public LinkedHashMap<String, Object> toRow() {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        addPassthroughColumns(result, row, passthroughColumns);
        addScores(result);
        if (params != null) {
            // Exactly maxCodes groups of three columns are written whatever the model returned, so
            // every row has the same columns. E.g. maxCodes 3 with one explanation fills the
            // EXPLANATION_1_ columns and leaves the _2_ and _3_ columns null.
            for (int i = 0; i < params.getMaxCodes(); i++) {
                // A null explanation list is treated like an empty one.
                Score.Explanation explanation = explanations != null && i < explanations.size() ? explanations.get(i) : null;
                String prefix = "EXPLANATION_" + (i + 1) + "_";
                result.put(prefix + "FEATURE_NAME", explanation == null ? null : explanation.getFeatureName());
                result.put(prefix + "ACTUAL_VALUE", explanation == null ? null : explanation.getFeatureValue());
                result.put(prefix + "STRENGTH", explanation == null ? null : explanation.getStrength());
            }
        }
        return result;
    }

    /**
     * "All" carries every input column; otherwise the named columns, in input order.
     */
    static void addPassthroughColumns(LinkedHashMap<String, Object> result, Map<String, ?> row, Set<String> passthroughColumns) {
        // The all marker overrides any other names in the set, and an empty set adds nothing.
        boolean all = passthroughColumns.contains(BatchExecutorBuilder.PASSTHOUGH_COLUMNS_ALL);
        // Iterating the row rather than the set keeps the input column order and skips names the
        // row lacks.
        for (Map.Entry<String, ?> column : row.entrySet()) {
            if (all || passthroughColumns.contains(column.getKey())) {
                result.put(column.getKey(), column.getValue());
            }
        }
    }

    /**
     * Called after the passthrough columns are added and before the explanation columns. A
     * prediction column with the same name as a passthrough column overwrites its value but keeps
     * its position.
     */
    protected abstract void addScores(LinkedHashMap<String, Object> result);

    @Override
    public String toString() {
        return "prediction:[" + score + "]";
    }

    static class RegressionScoreAdapter extends ScoreAdapter<Double> {
        private final String predName;

        RegressionScoreAdapter(Double score, String predName, ExplanationParams params, List<Score.Explanation> explanations,
                               LinkedHashMap<String, ?> row, Set<String> passthroughColumns) {
            super(score, params, explanations, row, passthroughColumns);
            this.predName = predName;
        }

        @Override
        protected void addScores(LinkedHashMap<String, Object> result) {
            result.put(predName, score);
        }
    }

    /**
     * One probability column per class label, named target_[label]_PREDICTION.
     */
    static class ClassificationScoreAdapter extends ScoreAdapter<Map<String, Double>> {
        /**
         * The labels fix the column order, and a label missing from the score map gets a null
         * value.
         */
        private final String[] labels;

        ClassificationScoreAdapter(Map<String, Double> score, ExplanationParams params, List<Score.Explanation> explanations,
                                   String[] labels, LinkedHashMap<String, ?> row, Set<String> passthroughColumns) {
            super(score, params, explanations, row, passthroughColumns);
            this.labels = labels;
        }

        @Override
        protected void addScores(LinkedHashMap<String, Object> result) {
            for (String label : labels) {
                // E.g. label yes gives the column target_yes_PREDICTION.
                result.put("target_" + label + "_PREDICTION", score.get(label));
            }
        }
    }
}
