/*
 * Scores a whole chunk with one predictor call instead of row by row. process scores the chunk's
 * rows, history rows included, and turns each returned score into an output row. Passthrough
 * values are found by matching each score's series id and timestamp to an input row, so they line
 * up even when the scores differ in number or order from the input rows. The result message keeps
 * the input chunk's rows, chunk index and row index.
 */
package hidden.com.datarobot.batch.processor.engine;

import com.datarobot.prediction.ExplanationParams;
import com.datarobot.prediction.ITimeSeriesRegressionPredictor;
import com.datarobot.prediction.Score;
import com.datarobot.prediction.TimeSeriesOptions;

import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.com.datarobot.common.time.TimeUtils;
import hidden.org.slf4j.Logger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scores a whole chunk of time-series rows in one predictor call, the history rows included, and
 * writes one output row per predicted row: passthrough columns of its input row, series id,
 * timestamp, forecast point, forecast distance, prediction and, when asked, the interval bounds.
 */
class TimeSeriesRegressionAdapter extends AbstractAdapter<ITimeSeriesRegressionPredictor> {
    final TimeSeriesOptions options;
    private final String dateFormat;
    private final String predName;

    TimeSeriesRegressionAdapter(ITimeSeriesRegressionPredictor predictor, Logger logger, TimeSeriesOptions options, String dateFormat,
                                String predName, int chunkSize, Set<String> passthroughColumns, ExplanationParams params) {
        super(predictor, logger, chunkSize, passthroughColumns, params);
        this.options = options;
        this.dateFormat = dateFormat;
        this.predName = predName;
    }

    @Override
    public Message process(Message requestMessage) {
        long start = System.nanoTime();
        // options may be null; it is passed to the predictor unchanged.
        List<Score<Double>> scores = predictor.score(requestMessage.getInput(), options);

        String seriesIdColumn = predictor.getSeriesIdColumnName();
        // Input rows by series and timestamp, for the passthrough columns of each predicted row.
        Map<String, LinkedHashMap<String, ?>> inputRows = new HashMap<>();
        // The lookup is built only when passthrough columns are requested. Otherwise every score
        // is matched against an empty map and gets no passthrough columns.
        if (!passthroughColumns.isEmpty()) {
            for (LinkedHashMap<String, ?> row : requestMessage.getInput()) {
                // The key combines the series id with the timestamp in milliseconds, parsed with
                // the model's own date format so it can match the timestamps on the scores, e.g.
                // A_1000. Without a series column the id part is null. A later row with the same
                // key replaces an earlier one.
                inputRows.put(rowKey(seriesIdColumn == null ? null : (String) row.get(seriesIdColumn),
                        TimeUtils.toMilliseconds((String) row.get(predictor.getDateColumnName()), predictor.getDateFormat())), row);
            }
        }

        ArrayList<LinkedHashMap<String, ?>> results = new ArrayList<>(scores.size());
        for (Score<Double> score : scores) {
            LinkedHashMap<String, Object> result = new LinkedHashMap<>();
            // A score with no matching input row takes its passthrough columns from an empty map,
            // which gives none.
            LinkedHashMap<String, ?> row = inputRows.get(rowKey(score.getSeriesId(), score.getTimestamp()));
            ScoreAdapter.addPassthroughColumns(result, row == null ? new HashMap<>() : row, passthroughColumns);
            // The SERIES_ID column appears only when the model names a series id column.
            if (seriesIdColumn != null) {
                result.put("SERIES_ID", score.getSeriesId());
            }
            // Output timestamps use the command's date format, not the model format used to build
            // the keys.
            result.put("TIMESTAMP", Utils.format(score.getTimestamp(), dateFormat));
            result.put("FORECAST_POINT", Utils.format(score.getForecastPoint(), dateFormat));
            result.put("FORECAST_DISTANCE", score.getForecastDistance());
            result.put(predName, score.getScore());
            // Interval columns are named from the prediction name and the interval length; e.g.
            // predName PREDICTION and length 80 give PREDICTION_80_PERCENTILE_LOW and
            // PREDICTION_80_PERCENTILE_HIGH.
            if (options != null && options.isWithIntervals()) {
                String prefix = predName + "_" + options.getIntervalLength() + "_PERCENTILE_";
                result.put(prefix + "LOW", score.getLowerBound());
                result.put(prefix + "HIGH", score.getUpperBound());
            }
            results.add(result);
        }

        // The explanation list is always empty on this path. The elapsed time covers both the
        // scoring call and the building of the rows.
        return new Message(requestMessage.getInput(), results, requestMessage.getChunkIndex(), requestMessage.getRowIndex(),
                requestMessage.isLast(), new ArrayList<>(), Duration.ofNanos(System.nanoTime() - start));
    }

    private static String rowKey(String seriesId, Long timestamp) {
        // A null series id or timestamp becomes the text null in the key.
        return seriesId + "_" + timestamp;
    }

    @Override
    protected ScoreAdapter<?> predict(LinkedHashMap<String, ?> row) {
        // This adapter scores only whole chunks in process, so a row-level call throws.
        throw new UnsupportedOperationException("Should not process row by row");
    }

    @Override
    protected String[] retrieveScoreNames() {
        return new String[]{predName};
    }
}
