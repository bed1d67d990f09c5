/*
 * Reads rows from an iterator and groups them into time-series batches for scoring, placing each
 * batch on a blocking queue and ending with a terminating message. chunks drives the loop. newRow
 * appends each row and adds its byte estimate to batchSize. In multiseries mode a change of series
 * ID flushes the current batch, and a batch over Integer.MAX_VALUE bytes is flushed early.
 * flushBatchIfNotEmpty computes the batch's prediction time boundaries, sends it with a running
 * batch ID and first-row index, and then resets the batch. prevEndDate carries one batch's end
 * boundary into the next batch of the same series.
 */
package hidden.com.datarobot.batch.processor.engine;

import com.datarobot.prediction.ITimeSeriesRegressionPredictor;

import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.common.tuple.Tuple;
import hidden.org.slf4j.Logger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

class ReaderWorkerWithTimeSeriesHistoricalStreamer implements Runnable {

    private final Logger logger;
    private final Iterator<LinkedHashMap<String, ?>> iterator;
    private final BlockingQueue<Message> batchRequests;
    private final Long predictionsStartDate;
    private final Long predictionsEndDate;
    /**
     * prevEndDate is the end boundary of the last batch sent for the current series. It is null at
     * start and after each series change.
     */
    private Long prevEndDate;
    String FORWARD = "forward";
    String BACKWARD = "backward";
    ITimeSeriesRegressionPredictor predictor;
    /**
     * batchSize is an estimated byte total of the rows in the current batch, not a row count.
     */
    long batchSize;
    private ArrayList<LinkedHashMap<String, ?>> batchRows;
    private int batchId;
    /**
     * A one-element array, so isNewSeries can update the last seen series ID in place. Because of
     * the initial value, a first row whose series ID is "1" is not treated as a new series.
     */
    String[] prevSeriesId = new String[]{"1"};
    /**
     * Every series ID met so far. A series that shows up again after another series started is
     * rejected as unordered input.
     */
    Set<String> seenSeriesIds = new HashSet<>();
    boolean isMultiseriesModel;
    private final int effectiveFdw;
    /**
     * The index of the first row of the next batch to send. Only batches that are actually sent
     * advance it.
     */
    private long rowIndexForCurrentChunk = 0L;


    public ReaderWorkerWithTimeSeriesHistoricalStreamer(boolean isMultiseries, ITimeSeriesRegressionPredictor predictor, String predictionStartDate, String predictionEndDate, Logger logger, BlockingQueue<Message> batchRequests, Iterator<LinkedHashMap<String, ?>>iterator) {
        this.isMultiseriesModel = isMultiseries;
        this.predictor = predictor;
        this.predictionsStartDate = TimeUtils.toMilliseconds(predictionStartDate, predictor.getDateFormat());
        this.predictionsEndDate = TimeUtils.toMilliseconds(predictionEndDate, predictor.getDateFormat());
        this.batchId = 0;
        this.batchRows = new ArrayList<>();
        this.batchSize = 0L;
        this.prevEndDate = null;
        this.logger = logger;
        this.batchRequests = batchRequests;
        this.iterator = iterator;
        // With one forecast window, the effective FDW parsed from the predictor is the backward
        // count used when boundaries are computed.
        this.effectiveFdw = Utils.parseEffectiveFdw(predictor);
    }

    public void run() {
        try {
            chunks();
            logger.info("ReaderWorker:{} finished. Chunks created = [{}]", Thread.currentThread().getName(), batchId);
        }
        finally{
            try {
                // The terminator is posted even when chunking throws, so consumers are still
                // released. The "finished" line above is logged only on normal completion.
                batchRequests.put(new Message(null, null, -1, -1L, true));
            } catch (InterruptedException interruptedException) {
                logger.error("Could not terminate.", interruptedException);
            }

        }
    }

    private void chunks()
    {
        while(iterator.hasNext()) {
            LinkedHashMap<String, ?> row = iterator.next();
            if (this.isMultiseriesModel) {
                // On a series change, the previous series' batch is sent first and prevEndDate is
                // cleared, so boundaries of the new series do not continue from the old one.
                if (this.isNewSeries(this.prevSeriesId, this.seenSeriesIds, row)) {
                    this.flushBatchIfNotEmpty(false);
                    this.prevEndDate = null;
                }
            }

            this.newRow(row);
            // The limit is Integer.MAX_VALUE bytes. Only this early flush passes keepFdw as true.
            if (this.batchSize > 2147483647L) {
                this.flushBatchIfNotEmpty(true);
            }
        }
        // The rows left over after input ends are sent as the final batch.
        this.flushBatchIfNotEmpty(false);
    }

    private void newRow(LinkedHashMap<String, ?> row) {
        this.batchRows.add(row);
        // Each row counts one byte plus the UTF-8 length of each value. For values "ab" and "cde"
        // that is 1 + 2 + 3 = 6. Every value must be a non-null String, or the cast or getBytes
        // call throws.
        int length = 1;
        for (Map.Entry<String, ?> stringEntry : row.entrySet()) {
            String value = (String) stringEntry.getValue();
            length += value.getBytes(StandardCharsets.UTF_8).length;
        }

        this.batchSize += length;
    }

    private boolean isBatchEnoughForScoring(ArrayList<LinkedHashMap<String, ?>> dataRows) {
        if (dataRows.isEmpty()) {
            return false;
        } else {
            // The forecast point is the timestamp of the last row, so the rows are expected in
            // ascending time order.
            long forecastPoint = this.batchMaxTimestamp(dataRows, null);
            int backwardCount = this.getDeltaCountBackward(1);
            Long firstTsMax = this.getMinTsRequired(dataRows, backwardCount - 1, forecastPoint);
            // getMinTsRequired returns null only for an empty list, so a non-empty batch always
            // reaches true. The timestamp calls still throw on an unparsable date.
            if (firstTsMax == null) {
                return false;
            } else {
                long elementTimestampMin = TimeUtils.toMilliseconds((String) dataRows.get(0).get(this.predictor.getDateColumnName()), this.predictor.getDateFormat());
                long elementTimestampMax = TimeUtils.toMilliseconds((String) dataRows.get(dataRows.size() - 1).get(this.predictor.getDateColumnName()), this.predictor.getDateFormat());
                return true;
            }
        }
    }


    private void flushBatchIfNotEmpty(boolean keepFdw) {
        if (this.batchRows.isEmpty()) {
            return;
        }
        if (this.isBatchEnoughForScoring(this.batchRows)) {
            try {
                Tuple<Long, Long> boundaries = this.getPredictionsBoundaries(this.batchRows, this.prevEndDate);
                // The batch is non-empty here, so boundaries are not null, and an invalid range
                // throws InvalidBoundaries instead. That exception, like an interrupted put, is
                // rethrown unchecked.
                if (boundaries == null) {
                    return;
                }
                this.prevEndDate = boundaries.getSecondItem();
                // The Message takes the current list itself. The reset below gives batchRows a new
                // list, so the sent rows are not changed afterwards.
                Message batch = new Message(this.batchRows, null, this.batchId++, this.rowIndexForCurrentChunk, false);
                this.rowIndexForCurrentChunk += this.batchRows.size();
                this.batchRequests.put(batch);
            } catch (InterruptedException | InvalidBoundaries ex) {
                throw new RuntimeException(ex);
            }
        }

        if (keepFdw) {
            this.batchRows = this.extractLastFdw(this.batchRows);
            this.batchSize = this.rowsSize(this.batchRows);
        } else {
            this.batchRows = new ArrayList<>();
            this.batchSize = 0L;
        }

    }

    /**
     * Computes the time range [minTs, maxTs] to predict for a batch whose rows are in ascending
     * time order. maxTs is one step forward from the last row's timestamp, capped by
     * predictionsEndDate when that is set.
     */
    private Tuple<Long, Long> getPredictionsBoundaries(ArrayList<LinkedHashMap<String, ?>> dataRows, Long prevEndDate) throws InvalidBoundaries {
        if (dataRows.isEmpty()) {
            return null;
        } else {
            long minDatasetTimestamp = TimeUtils.toMilliseconds((String) dataRows.get(0).get(this.predictor.getDateColumnName()), this.predictor.getDateFormat());
            long maxDatasetTimestamp = TimeUtils.toMilliseconds((String) dataRows.get(dataRows.size() - 1).get(this.predictor.getDateColumnName()), this.predictor.getDateFormat());
            Long maxTs = this.getTsRequired(maxDatasetTimestamp, 1, this.FORWARD);
            if (this.predictionsEndDate != null) {
                maxTs = Long.min(this.predictionsEndDate, maxTs);
            }

            Long minTs;
            // A batch continuing a series starts at the previous batch's end. If that end equals
            // this batch's maxTs, the start falls back to the first row's timestamp. Without a
            // previous end, the configured start date is used, and without that one the start is
            // derived from the first row.
            if (prevEndDate != null) {
                minTs = prevEndDate;
                if (maxTs.equals(prevEndDate)) {
                    minTs = minDatasetTimestamp;
                }
            } else if (this.predictionsStartDate != null) {
                minTs = this.predictionsStartDate;
            } else {
                int backwardCount = this.getDeltaCountBackward(1);
                minTs = this.getTsRequired(minDatasetTimestamp, backwardCount, this.FORWARD);
            }

            // The range must be non-empty and must overlap the batch's own time span. Otherwise
            // the batch is rejected with both ranges in the message.
            if (maxTs > minTs && maxTs > minDatasetTimestamp && minTs <= maxDatasetTimestamp) {
                return new Tuple<>(minTs, maxTs);
            } else {
                throw new InvalidBoundaries(String.format("Historical predictions boundaries are invalid: [{%s}, {%s}], chunk: [{%s}, {%s}]", minTs, maxTs, minDatasetTimestamp, maxDatasetTimestamp));
            }
        }
    }

    private boolean isNewSeries(String[] prevSeriesId, Set<String> seenSeriesIds, LinkedHashMap<String, ?> row)
    {
        // The series ID is read as a String, so a row without one makes equals throw.
        String seriesId = (String)row.get(this.predictor.getSeriesIdColumnName());
        boolean isNewSeries = !seriesId.equals(prevSeriesId[0]);
        if (isNewSeries) {
            if (seenSeriesIds.contains(seriesId)) {
                throw new RuntimeException("Dataset is malformed: rows should be ordered by (Series ID, Timestamp)");
            }

            seenSeriesIds.add(seriesId);
            prevSeriesId[0] = seriesId;
        }

        return isNewSeries;
    }

    private ArrayList<LinkedHashMap<String, ?>> extractLastFdw(ArrayList<LinkedHashMap<String, ?>> batchRows) {
        this.logger.warn("Implement extractLastFdw");
        return new ArrayList<>();
    }

    /**
     * This size is measured on each map's toString form, not on the per-value sum that newRow
     * uses.
     */
    private int rowsSize(List<LinkedHashMap<String, ?>> dataRows) {
        int sizeBytes = 0;

        for (LinkedHashMap<String, ?> row : dataRows) {
            sizeBytes += row.toString().getBytes(StandardCharsets.UTF_8).length;
        }

        return sizeBytes;
    }

    public int getDeltaCountBackward(int fdWindowsCount) {
        // With effectiveFdw 5 and one window this gives 5, and each extra window adds one.
        return this.effectiveFdw + (fdWindowsCount - 1);
    }

    public Long getMinTsRequired(List<LinkedHashMap<String, ?>> dataRows, int backwardCount, Long forecastPoint) {
        if (dataRows.isEmpty()) {
            return null;
        } else {
            long maxTimestamp = this.batchMaxTimestamp(dataRows, forecastPoint);
            return this.getTsRequired(maxTimestamp, backwardCount, this.BACKWARD);
        }
    }

    /**
     * An explicit forecast point takes priority over the timestamp of the last row.
     */
    public long batchMaxTimestamp(List<LinkedHashMap<String, ?>> dataRows, Long forecastPoint) {
        long maxTimestamp;
        if (forecastPoint == null) {
            maxTimestamp = TimeUtils.toMilliseconds((String) dataRows.get(dataRows.size() - 1).get(this.predictor.getDateColumnName()), this.predictor.getDateFormat());
        } else {
            maxTimestamp = forecastPoint;
        }

        return maxTimestamp;
    }

    /**
     * BACKWARD passes false as the last argument of Utils.customFind, and any other direction
     * string passes true. The time step comes from the predictor, and the timestamps are in
     * milliseconds.
     */
    long getTsRequired(long maxTimestamp, int backwardCount, String direction) {
        String fearUnit = this.predictor.getTimeStep().getValue();
        if (direction.equals(BACKWARD)) {
            return Utils.customFind(maxTimestamp, backwardCount, DRTimeUnit.getEnum(fearUnit), false);
        } else {
            return Utils.customFind(maxTimestamp, backwardCount, DRTimeUnit.getEnum(fearUnit), true);
        }
    }

}
