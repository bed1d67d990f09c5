/*
 * Base for scorers that turn one chunk Message of input rows into a Message of result rows, one
 * row at a time. Subclasses supply predict, whose ScoreAdapter gives the output row through toRow.
 * They also supply retrieveScoreNames, whose result getScoreNames caches on first use. process
 * logs each row's timing under a row number that counts across chunks, and reports the chunk's
 * total scoring time.
 */
package hidden.com.datarobot.batch.processor.engine;

import com.datarobot.prediction.ExplanationParams;

import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.org.slf4j.Logger;
import hidden.org.slf4j.LoggerFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

abstract class AbstractAdapter<PredictorT> implements IScorer {
    protected final PredictorT predictor;
    protected String[] scoreNames;
    protected volatile Logger logger;
    protected Set<String> passthroughColumns;
    protected ExplanationParams params;
    private int chunkSize;

    protected AbstractAdapter(PredictorT predictor) {
        // A null logger is created lazily by getLogger.
        this(predictor, null, BatchExecutorBuilder.CHUNK_SIZE_DEFAULT,
                new HashSet<String>(), null);
    }

    protected AbstractAdapter(PredictorT predictor, Logger logger,
                              int chunkSize, Set<String> passthroughColumns,
                              ExplanationParams params) {
        this.predictor = predictor;
        this.logger = logger;
        this.chunkSize = chunkSize;
        this.passthroughColumns = passthroughColumns;
        this.params = params;
    }

    @Override
    public Message process(Message requestMessage) {
        final int chunkIndex = requestMessage.getChunkIndex();

        ArrayList<LinkedHashMap<String, ?>> results =
                new ArrayList<LinkedHashMap<String, ?>>(requestMessage.getInput().size());

        List<String> errors = new ArrayList<String>();

        ArrayList<LinkedHashMap<String, ?>> rowsToScore =
                requestMessage.getInput();

        long startExecutionTime = System.nanoTime();
        for (int rowIndex = 0; rowIndex < rowsToScore.size(); rowIndex++) {
            // 1-based position in the whole input, assuming every earlier chunk held chunkSize
            // rows: chunk 2, row 4 with chunkSize 150 gives 2 * 150 + 4 + 1 = 305. The long cast
            // keeps the product from overflowing int.
            long absoluteRowIndex = chunkIndex * (long) chunkSize + rowIndex + 1;
            LinkedHashMap<String, ?> row = rowsToScore.get(rowIndex);

            long start = System.nanoTime();
            // An exception from predict is not caught here and ends process for the whole chunk.
            ScoreAdapter<?> score = predict(row);
            long end = System.nanoTime();

            getLogger().debug("{row_index:[{}],{},elapsed_nanoseconds:[{}]}",
                    absoluteRowIndex, score, end - start);

            LinkedHashMap<String, ?> result = score.toRow();

            results.add(result);
        }

        long endExecutionTime = System.nanoTime();

        // Covers the whole loop, including logging and toRow, not just the predict calls.
        Duration duration = Duration.ofNanos(endExecutionTime - startExecutionTime);

        // Input rows are returned next to the results in the same order. The chunk index and last
        // flag are copied from the request.
        return new Message(rowsToScore, results,
                requestMessage.getChunkIndex(), -1L,
                requestMessage.isLast(), errors, duration);
    }

    protected abstract ScoreAdapter<?> predict(LinkedHashMap<String, ?> row);

    protected String[] getScoreNames() {
        if (scoreNames == null)
            scoreNames = retrieveScoreNames();
        return scoreNames;
    }

    protected abstract String[] retrieveScoreNames();

    /**
     * Double-checked locking: the volatile field makes a logger set by one thread visible to the
     * others. The second null check inside the lock stops two threads from each creating one.
     */
    protected Logger getLogger() {
        if (this.logger == null) {
            synchronized (this) {
                if (this.logger == null) {
                    this.logger = LoggerFactory.getLogger(AbstractAdapter.class);
                }
            }
        }
        return this.logger;
    }
}
