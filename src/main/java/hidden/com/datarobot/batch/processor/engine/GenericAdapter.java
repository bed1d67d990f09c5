/*
 * Scores a whole chunk in one call by passing its input rows to the generic predictor's map-based
 * scorer, then wraps the returned rows in a new response Message. The response keeps the request's
 * chunk index, row index and last flag. Row-by-row prediction is refused, and score names are the
 * predictor's class labels.
 */
package hidden.com.datarobot.batch.processor.engine;

import com.datarobot.prediction.ExplanationParams;
import com.datarobot.prediction.IGenericPredictor;
import com.datarobot.prediction.TimeSeriesOptions;

import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.org.slf4j.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenericAdapter extends AbstractAdapter<IGenericPredictor> {
    public GenericAdapter(IGenericPredictor predictor, Logger logger, TimeSeriesOptions tsOptions, String dateFormat, String predName, int chunkSize, Set<String> passthroughColumns, ExplanationParams params) {
        super(predictor, logger, chunkSize, passthroughColumns, params);
    }

    @Override
    public Message process(Message requestMessage) {
        // The whole input list is scored at once, so the per-row predict path of the base adapter
        // is not used here.
        List<LinkedHashMap<String, ?>> scores = predictor.scoreToMap(requestMessage.getInput());
        ArrayList<LinkedHashMap<String, ?>> result = new ArrayList<>(scores);

        // The input rows are passed through unchanged next to the results, so downstream code can
        // pair each result row with its source row.
        return new Message(requestMessage.getInput(), result, requestMessage.getChunkIndex(), requestMessage.getRowIndex(), requestMessage.isLast(), new ArrayList<>(), null);
    }

    @Override
    protected ScoreAdapter<Map<String, ?>> predict(LinkedHashMap<String, ?> row) {
        throw new UnsupportedOperationException("Should not process row by row");
    }

    @Override
    protected String[] retrieveScoreNames() {
        return predictor.getClassLabels();
    }
}
