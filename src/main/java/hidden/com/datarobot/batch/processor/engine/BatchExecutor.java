/*
 * Runs batch scoring as a pipeline on a fixed thread pool, with one reader task, workersNumber
 * scoring tasks and one writer task joined by two bounded queues. The reader gets the input
 * iterator and the request queue. Each scoring task gets a scorer from the supplier plus both
 * queues, and the writer gets the result queue and the wrapped callback. execute blocks until
 * every task completes or one fails, then shuts the pool down. For time-series batch processing,
 * createReaderWorker picks the reader from model metadata and prediction options.
 */
package hidden.com.datarobot.batch.processor.engine;

import com.datarobot.prediction.NotImplementedException;

import hidden.com.datarobot.batch.processor.engine.interfaces.IBatchExecutor;
import hidden.com.datarobot.batch.processor.engine.interfaces.ICallback;
import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.com.datarobot.batch.processor.mlops.MLOpsProxy;
import hidden.org.slf4j.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Batch executor.
 */
class BatchExecutor implements IBatchExecutor {

    private final MLOpsProxy mlopsProxy;
    private final Logger logger;
    private final Supplier<IScorer> scorerSupplier;
    /**
     * Rows per chunk for the plain reader; the builder passes -1 for time-series predictors.
     */
    private final int chunkSize;
    private final int workersNumber;
    private final int bufferSize;
    private final boolean asOrdered;
    private final boolean timeSeriesBatchProcessing;

    public BatchExecutor(MLOpsProxy mlopsProxy,
                         Logger logger,
                         Supplier<IScorer> scorerSupplier,
                         int maxNumberToSplit,
                         int maxNumberOfThreads,
                         Set<String> passthroughColumns,
                         int bufferSize,
                         boolean asOrdered,
                         boolean timeSeriesBatchProcessing) {
        this.mlopsProxy = mlopsProxy;
        this.logger = logger;
        this.scorerSupplier = scorerSupplier;
        this.chunkSize = maxNumberToSplit;
        this.workersNumber = maxNumberOfThreads;
        this.bufferSize = bufferSize;
        this.asOrdered = asOrdered;
        this.timeSeriesBatchProcessing = timeSeriesBatchProcessing;
    }


    @Override
    public void execute(
            Iterator<LinkedHashMap<String, ?>> inputs,
            ICallback callback)
            throws Exception {

        ICallback callbackToUse = wrapInitialCallback(callback);

        // Both queues hold at most bufferSize messages, so a stage blocks when the next one falls
        // behind. The fairness flag lets blocked threads proceed in arrival order.
        BlockingQueue<Message> resultsQueue =
                new ArrayBlockingQueue<Message>(bufferSize, true);

        BlockingQueue<Message> batch_requests =
                new ArrayBlockingQueue<Message>(bufferSize, true);
        // The pool has exactly as many threads as submitted tasks, so every task runs at once.
        // With fewer threads, a queued consumer might never start while producers block on full
        // queues.
        ExecutorService executor
                = Executors.newFixedThreadPool(this.workersNumber + 2); // workers + writer + reader

        try {
            ExecutorCompletionService<Void> completionService =
                    new ExecutorCompletionService<Void>(executor);

            logger.info("Starting writing worker");
            completionService.submit(
                    new WriterWorker(
                            logger,
                            resultsQueue,
                            callbackToUse,
                            workersNumber), null);

            for (int i = 0; i < this.workersNumber; i++) {
                logger.info("Starting worker #" + (i + 1));
                // The supplier is called once per worker. The builder returns one shared adapter
                // for regression and classification predictors, and a new adapter per call for
                // time-series and generic ones.
                completionService.submit(
                        new ScoringWorker(
                                logger,
                                scorerSupplier.get(),
                                batch_requests,
                                resultsQueue), null);
            }

            Runnable readerWorker = createReaderWorker(inputs, batch_requests);

            completionService.submit(readerWorker, null);

            // Waits for all workersNumber + 2 tasks. The first failure is rethrown, and a
            // NotImplementedException is unwrapped so callers get it directly instead of an
            // ExecutionException. A task's OutOfMemoryError exits at once.
            for (int i = 0; i < workersNumber + 2; ++i) {
                try {
                    // take returns tasks in completion order, not submission order.
                    completionService.take().get();
                } catch (ExecutionException e) {
                    if (e.getCause() instanceof NotImplementedException) {
                        throw (NotImplementedException) e.getCause();
                    }
                    if (e.getCause() instanceof OutOfMemoryError) {
                        logger.error("Immediate exit on OutOfMemoryError. The output might be corrupted");
                        System.exit(1);
                    }
                    throw e;
                } catch (OutOfMemoryError e) {
                    logger.warn("Exiting with a non zero code is not guaranteed on OutOfMemoryError. Use the "
                            + "\"-XX:+ExitOnOutOfMemoryError\""
                    );
                    logger.error("Immediate exit on OutOfMemoryError. The output might be corrupted");
                    System.exit(1);
                }
            }
        } finally {
            // Interrupts tasks still running, such as workers blocked on a queue after another
            // task failed.
            executor.shutdownNow();
        }
    }

    private Runnable createReaderWorker(Iterator<LinkedHashMap<String, ?>> inputs, BlockingQueue<Message> batch_requests) {

        // Non-time-series runs use the chunking reader with the configured chunk size.
        if (!timeSeriesBatchProcessing) {
            return new ReaderWorker(
                    logger,
                    batch_requests,
                    inputs,
                    this.chunkSize);
        }

        // Calls the supplier once more just to read the predictor and options. The cast throws
        // ClassCastException unless the supplied scorer is a TimeSeriesRegressionAdapter.
        TimeSeriesRegressionAdapter tsAdapter = (TimeSeriesRegressionAdapter) scorerSupplier.get();

        // A missing metadata key counts as false, and only the exact string "true" counts as set.
        boolean isCrossSeries = tsAdapter.predictor.getModelInfo().getOrDefault("Is-Cross-Series", "false").equals("true");
        boolean isTTS = tsAdapter.predictor.getModelInfo().getOrDefault("Is-Traditional-Time-Series", "false").equals("true");

        // Cross-series and traditional time-series models fall back to the plain chunking reader.
        if (isCrossSeries || isTTS) {
            return new ReaderWorker(
                    logger,
                    batch_requests,
                    inputs,
                    this.chunkSize);
        }

        boolean isMultiseries = tsAdapter.predictor.getSeriesIdColumnName() != null;

        // Having both start and end dates selects the historical streamer. Otherwise the
        // forecast-point streamer is used, even when only one of the two dates is set.
        if (tsAdapter.options.getPredictionStartDate() != null && tsAdapter.options.getPredictionEndDate() != null) {
            return new ReaderWorkerWithTimeSeriesHistoricalStreamer(isMultiseries, tsAdapter.predictor,
                    tsAdapter.options.getPredictionStartDate(), tsAdapter.options.getPredictionEndDate(), logger, batch_requests, inputs);
        }

        return new ReaderWorkerWithTimeSeriesStreamer(isMultiseries, tsAdapter.predictor,
                tsAdapter.options.getForecastPoint(), logger, batch_requests, inputs);
    }

    private ICallback wrapInitialCallback(ICallback callback) {
        ICallback result = callback;
        // The logging wrapper goes around the given callback, and the order-preserving wrapper,
        // when enabled, goes outermost.
        result = new LoggingCallback(logger, mlopsProxy, result);
        if (asOrdered) {
            result = new PreserveOrderCallback(result);
        }
        return result;
    }
}
