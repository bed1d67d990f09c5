/*
 * Scores one row at a time with a regression predictor. The value, plus its explanations when
 * explanation parameters are set, is wrapped in a RegressionScoreAdapter that lays out the output
 * row under the prediction column name.
 */
package hidden.com.datarobot.batch.processor.engine;

import com.datarobot.prediction.ExplanationParams;
import com.datarobot.prediction.IRegressionPredictor;
import com.datarobot.prediction.NotImplementedException;
import com.datarobot.prediction.Score;

import hidden.org.slf4j.Logger;

import java.util.LinkedHashMap;
import java.util.Set;

class RegressionAdapter extends AbstractAdapter<IRegressionPredictor> {
    private final String predName;

    RegressionAdapter(IRegressionPredictor predictor, String predName, Logger logger, int chunkSize, Set<String> passthroughColumns, ExplanationParams params) {
        super(predictor, logger, chunkSize, passthroughColumns, params);
        this.predName = predName;
    }

    @Override
    protected ScoreAdapter<Double> predict(LinkedHashMap<String, ?> row) {
        try {
            // Without explanation parameters the plain score call is used, and no explanation list
            // is passed on.
            if (params == null) {
                return new ScoreAdapter.RegressionScoreAdapter(predictor.score(row), predName, params, null, row, passthroughColumns);
            }
            Score<Double> score = predictor.scoreWithExplanations(row, params);
            return new ScoreAdapter.RegressionScoreAdapter(score.getScore(), predName, params, score.getPredictionExplanation(), row, passthroughColumns);
        }
        catch (NotImplementedException unsupported) {
            throw unsupported;
        }
        catch (IllegalArgumentException validationError) {
            throw validationError;
        }
        catch (Exception unexpectedError) {
            throw new IllegalArgumentException(unexpectedError);
        }
    }

    @Override
    protected String[] retrieveScoreNames() {
        // The only prediction column is the one named by predName.
        return new String[]{predName};
    }
}
