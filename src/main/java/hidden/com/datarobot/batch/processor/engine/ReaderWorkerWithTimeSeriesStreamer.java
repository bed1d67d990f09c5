/*
 * Reads rows from the iterator and posts them as chunks on the request queue. For a multiseries
 * model a new chunk starts whenever the series id changes; otherwise all rows form a single chunk.
 * Each chunk carries an increasing id and the input index of its first row. A final terminal
 * message tells consumers that no more chunks follow. The rows of a series must be contiguous: if
 * a series appears again after another one, run throws.
 */
package hidden.com.datarobot.batch.processor.engine;

import com.datarobot.prediction.ITimeSeriesRegressionPredictor;

import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.org.slf4j.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

/**
 * Builds time series chunks for forecast-point predictions: one chunk per series, so the model
 * sees each series' whole history with the rows to predict after the forecast point. A model of
 * a single series gets one chunk. Rows must be grouped by series.
 */
class ReaderWorkerWithTimeSeriesStreamer implements Runnable {

    private final Logger logger;
    private final Iterator<LinkedHashMap<String, ?>> iterator;
    private final BlockingQueue<Message> batchRequests;
    private final ITimeSeriesRegressionPredictor predictor;
    private final boolean isMultiseriesModel;
    private final String forecastPoint;
    private ArrayList<LinkedHashMap<String, ?>> batchRows = new ArrayList<>();
    /**
     * Number of chunks posted so far, which is also the id of the next chunk, starting at 0.
     */
    private int batchId;
    /**
     * Input index of the first row of the chunk being built; e.g. after chunks of 5 and 3 rows it
     * is 8.
     */
    private long rowIndexForCurrentChunk = 0L;
    private String prevSeriesId;
    /**
     * Every series id seen so far, used to detect a series that returns after another one.
     */
    private final Set<String> seenSeriesIds = new HashSet<>();

    public ReaderWorkerWithTimeSeriesStreamer(boolean isMultiseries, ITimeSeriesRegressionPredictor predictor, String forecastPoint, Logger logger, BlockingQueue<Message> batchRequests, Iterator<LinkedHashMap<String, ?>> iterator) {
        this.isMultiseriesModel = isMultiseries;
        this.predictor = predictor;
        this.forecastPoint = forecastPoint;
        this.logger = logger;
        this.batchRequests = batchRequests;
        this.iterator = iterator;
    }

    /**
     * The terminal message is posted even when chunking throws.
     */
    public void run() {
        try {
            logger.info("Streaming series for forecast point [{}]", forecastPoint);
            while (iterator.hasNext()) {
                LinkedHashMap<String, ?> row = iterator.next();
                // The chunk so far is flushed before the first row of a new series is added, so
                // each chunk holds exactly one series.
                if (isMultiseriesModel && isNewSeries(row)) {
                    flushBatchIfNotEmpty();
                }
                batchRows.add(row);
            }
            // Flushes the last series. On empty input only the terminal message is posted.
            flushBatchIfNotEmpty();
            logger.info("ReaderWorker:{} finished. Chunks created = [{}]", Thread.currentThread().getName(), batchId);
        } finally {
            try {
                // The terminal message has no rows, chunk index -1 and row index -1.
                batchRequests.put(new Message(null, null, -1, -1L, true));
            } catch (InterruptedException interruptedException) {
                logger.error("Could not terminate.", interruptedException);
            }
        }
    }

    private boolean isNewSeries(LinkedHashMap<String, ?> row) {
        String seriesId = (String) row.get(predictor.getSeriesIdColumnName());
        // prevSeriesId starts as null, so the first row always counts as new; its flush finds an
        // empty batch and posts nothing.
        if (seriesId.equals(prevSeriesId)) {
            return false;
        }
        // An id already seen that is not the previous one means a series is split, e.g. A, B, A.
        if (!seenSeriesIds.add(seriesId)) {
            throw new RuntimeException("Dataset is malformed: rows should be ordered by (Series ID, Timestamp)");
        }
        prevSeriesId = seriesId;
        return true;
    }

    private void flushBatchIfNotEmpty() {
        if (batchRows.isEmpty()) {
            return;
        }
        try {
            batchRequests.put(new Message(batchRows, null, batchId++, rowIndexForCurrentChunk, false));
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
        rowIndexForCurrentChunk += batchRows.size();
        // A fresh list replaces the old one instead of clearing it, because the posted message
        // still holds the old list.
        batchRows = new ArrayList<>();
    }
}
