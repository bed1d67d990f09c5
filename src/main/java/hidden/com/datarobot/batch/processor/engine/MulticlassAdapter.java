/*
 * Adapts a classification predictor to the row-by-row scoring path of the base adapter. Each row
 * is scored into a map of class label to value, with prediction explanations when explanation
 * params were given. The result is wrapped in a ClassificationScoreAdapter together with the score
 * names, the source row and the passthrough columns.
 */
package hidden.com.datarobot.batch.processor.engine;

import com.datarobot.prediction.ExplanationParams;
import com.datarobot.prediction.IClassificationPredictor;
import com.datarobot.prediction.NotImplementedException;
import com.datarobot.prediction.Score;

import hidden.org.slf4j.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class MulticlassAdapter extends AbstractAdapter<IClassificationPredictor> {

    MulticlassAdapter(IClassificationPredictor predictor, Logger logger, int chunkSize, Set<String> passthroughColumns, ExplanationParams params) {
        super(predictor, logger, chunkSize, passthroughColumns, params);
    }

    MulticlassAdapter(IClassificationPredictor predictor) {
        super(predictor);
    }

    @Override
    protected ScoreAdapter<Map<String, Double>> predict(LinkedHashMap<String, ?> row){
        try {
            // Without explanation params the plain score call is used and the explanation argument
            // of the adapter is null.
            if(params == null) {
                Map<String, Double> score = predictor.score(row);
                return new ScoreAdapter.ClassificationScoreAdapter(score, params, null, super.getScoreNames(), row, passthroughColumns);
            }
            Score<Map<String, Double>> score = predictor.scoreWithExplanations(row, params);
            return new ScoreAdapter.ClassificationScoreAdapter(score.getScore(), params, score.getPredictionExplanation(), super.getScoreNames(), row, passthroughColumns);
        }
        catch (NotImplementedException unsupported) {
            // NotImplementedException and IllegalArgumentException are rethrown as they are. Any
            // other exception is wrapped in an IllegalArgumentException, so callers only ever see
            // these two kinds.
            throw unsupported;
        }
        catch (IllegalArgumentException validationError){
            throw validationError;
        }
        catch (Exception unexpectedError) {
            throw new IllegalArgumentException(unexpectedError);
        }
    }

    @Override
    protected String[] retrieveScoreNames() {
        return this.predictor.getClassLabels();
    }
}
