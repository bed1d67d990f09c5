package hidden.com.datarobot.batch.processor.engine;

import com.datarobot.prediction.ExplanationParams;
import com.datarobot.prediction.IClassificationPredictor;
import com.datarobot.prediction.IGenericPredictor;
import com.datarobot.prediction.IRegressionPredictor;
import com.datarobot.prediction.ITimeSeriesRegressionPredictor;
import com.datarobot.prediction.TimeSeriesOptions;

import hidden.com.datarobot.batch.processor.engine.interfaces.IBatchExecutor;
import hidden.com.datarobot.batch.processor.mlops.MLOpsProxy;
import hidden.com.datarobot.batch.processor.mlops.MLOpsProxyBuilder;
import hidden.org.slf4j.Logger;
import hidden.org.slf4j.LoggerFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Exactly one predictor source is set, through the constructor. Every other setting falls back to
 * the defaults below.
 */
public final class BatchExecutorBuilder {
    /**
     * Evaluated once, when the class loads.
     */
    public static final int THREADS_COUNT_DEFAULT =
            Runtime.getRuntime().availableProcessors();
    /**
     * Every builder that never calls passthroughColumns shares this same set instance, and it is
     * handed on to the adapters.
     */
    public static final Set<String> PASSTHROUGH_COLUMNS_DEFAULT = new HashSet<>();
    public static final boolean PRESERVE_ORDERING_DEFAULT = true;
    public static final int CHUNK_SIZE_DEFAULT = 150;
    public static final int BUFFER_SIZE_DEFAULT = 1000;
    public static final String PRED_NAME_DEFAULT = "PREDICTION";
    /**
     * Option value meaning "keep all columns", as described in the passthrough_columns help.
     */
    public static final String PASSTHOUGH_COLUMNS_ALL = "All";
    /**
     * Six fractional digits and a literal 'Z', for example 2020-01-02T03:04:05.000000Z.
     */
    public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";

    private IScorer scorer;
    private IRegressionPredictor regressionPredictor;
    private IClassificationPredictor classificationPredictor;
    private ITimeSeriesRegressionPredictor tsRegressionPredictor;
    private IGenericPredictor genericPredictor;

    private Set<String> passthroughColumns = PASSTHROUGH_COLUMNS_DEFAULT;
    private boolean preserveOutputOrdering = PRESERVE_ORDERING_DEFAULT;
    private Logger logger;
    private int chunkSize = CHUNK_SIZE_DEFAULT;
    private int threadsCount = THREADS_COUNT_DEFAULT;
    private int bufferSize = BUFFER_SIZE_DEFAULT;
    private String predName = PRED_NAME_DEFAULT;
    private TimeSeriesOptions tsOptions;
    private String dateFormat = DATE_FORMAT_DEFAULT;
    private ExplanationParams params;
    /**
     * A Boolean so that null (never set) can be treated as false in build.
     */
    private Boolean timeSeriesBatchProcessing;
    private MLOpsProxy mlopsProxy;

    /**
     * Constructor
     *
     * @param scorer - configured scorer adapter
     */
    BatchExecutorBuilder(IScorer scorer) {
        // Package-private path for a prebuilt scorer, which takes precedence over any predictor in
        // getScorerSupplier.
        this();
        this.scorer = scorer;
    }

    /**
     * Constructor
     *
     * @param predictor - configured regression predictor
     */
    public BatchExecutorBuilder(IRegressionPredictor predictor) {
        this();
        this.regressionPredictor = predictor;
    }

    /**
     * Constructor
     *
     * @param predictor - configured classification predictor
     */
    public BatchExecutorBuilder(IClassificationPredictor predictor) {
        this();
        this.classificationPredictor = predictor;
    }

    /**
     * Constructor
     *
     * @param predictor - configured generic predictor
     */
    public BatchExecutorBuilder(IGenericPredictor predictor) {
        this();
        this.genericPredictor = predictor;
    }

    public BatchExecutorBuilder(ITimeSeriesRegressionPredictor predictor) {
        this();
        this.tsRegressionPredictor = predictor;
    }

    private BatchExecutorBuilder() {
    }

    /**
     * @param mlopsProxy - optional mlops proxy
     * @return builder instance
     */
    public BatchExecutorBuilder setMLOpsProxy(MLOpsProxy mlopsProxy) {
        this.mlopsProxy = mlopsProxy;
        return this;
    }

    /**
     * Add passthrough columns
     *
     * @param passthroughColumns - names of columns to leave unchanged
     * @return builder instance
     */
    public BatchExecutorBuilder passthroughColumns(
            Set<String> passthroughColumns) {
        this.passthroughColumns = passthroughColumns;
        return this;
    }

    /**
     * Preserve the rows sequence in result
     *
     * @param preserveOrdering - flag to indicate or not
     * @return builder instance
     */
    public BatchExecutorBuilder preserveOrdering(boolean preserveOrdering) {
        this.preserveOutputOrdering = preserveOrdering;
        return this;
    }

    /**
     * Provide logger to use
     *
     * @param logger - to use (if null or not provided declares default Logger instance)
     * @return builder instance
     */
    public BatchExecutorBuilder logger(Logger logger) {
        this.logger = logger;
        return this;
    }

    /**
     * Define chunks size
     *
     * @param chunkSize - chunks size
     * @return builder instance
     */
    public BatchExecutorBuilder chunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
        return this;
    }

    /**
     * How many working threads to utilize (scoring)
     *
     * @param threadsCount - working threads count
     * @return builder instance
     */
    public BatchExecutorBuilder threadsCount(int threadsCount) {
        this.threadsCount = threadsCount;
        return this;
    }

    /**
     * Define size of buffer
     *
     * @param bufferSize - buffer size
     * @return builder instance
     */
    public BatchExecutorBuilder bufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    /**
     * Set prediction column name
     *
     * @param predName - column name to use
     * @return builder instance
     */
    public BatchExecutorBuilder predName(String predName) {
        this.predName = predName;
        return this;
    }

    /**
     * Define date format
     *
     * @param dateFormat - the format to use
     * @return builder instance
     */
    public BatchExecutorBuilder dateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        return this;
    }

    /**
     * Set time series prediction options instance
     *
     * @param options - to use
     * @return builder instance
     */
    public BatchExecutorBuilder tsOptions(TimeSeriesOptions options) {
        this.tsOptions = options;
        return this;
    }

    public BatchExecutorBuilder explanationsParams(ExplanationParams params) {
        this.params = params;
        return this;
    }

    /**
     * Materialize batch executor instance.
     *
     * @return batch executor instance
     */
    public IBatchExecutor build() {
        // timeSeriesBatchProcessing left null builds as false. threadsCount and bufferSize are
        // passed on unchecked.
        return new BatchExecutor(getMlopsProxy(), getLogger(), getScorerSupplier(), getChunkSize(), threadsCount, passthroughColumns, bufferSize, preserveOutputOrdering, Boolean.TRUE.equals(timeSeriesBatchProcessing));
    }

    private MLOpsProxy getMlopsProxy() {
        if (mlopsProxy == null) {
            // Without a proxy, a no-op proxy is used so the executor never has to null-check it.
            return new MLOpsProxyBuilder.DoNothingMLOpsProxy();
        }

        return mlopsProxy;
    }

    private Logger getLogger() {
        if (logger == null) {
            return LoggerFactory.getLogger(BatchExecutorBuilder.class);
        }
        return logger;
    }

    /**
     * Time-series predictors always get -1, whatever chunkSize() was set to. Regression and
     * classification adapters receive the raw chunkSize instead.
     */
    private int getChunkSize() {
        if (tsRegressionPredictor != null) {
            return -1;
        }
        return chunkSize;
    }

    /**
     * Precedence is scorer, regression, classification, time series, then generic. Regression and
     * classification build one adapter that all workers share. Time-series and generic build a new
     * adapter on each get(), so there is one per worker plus one for the reader check.
     */
    private Supplier<IScorer> getScorerSupplier() {

        if (scorer != null) {
            return () -> scorer;
        }

        if (regressionPredictor != null) {
            RegressionAdapter adapter = new RegressionAdapter(regressionPredictor, predName, getLogger(), chunkSize, passthroughColumns, params);
            return () -> adapter;
        }

        if (classificationPredictor != null) {
            MulticlassAdapter adapter = new MulticlassAdapter(classificationPredictor, getLogger(), chunkSize, passthroughColumns, params);
            return () -> adapter;
        }

        if (tsRegressionPredictor != null) {
            return () -> new TimeSeriesRegressionAdapter(
                    tsRegressionPredictor,
                    getLogger(),
                    tsOptions,
                    dateFormat,
                    predName,
                    getChunkSize(),
                    passthroughColumns,
                    params);
        }

        if (genericPredictor != null) {
            return () -> new GenericAdapter(
                    genericPredictor,
                    getLogger(),
                    tsOptions,
                    dateFormat,
                    predName,
                    getChunkSize(),
                    passthroughColumns,
                    params);
        }

        // Reached when every predictor passed in was null.
        throw new UnsupportedOperationException("Some predictors were initialized incorrectly");
    }

    /**
     * Passing null is the same as false.
     */
    public BatchExecutorBuilder timeSeriesBatchProcessing(Boolean timeSeriesBatchProcessing) {
        this.timeSeriesBatchProcessing = timeSeriesBatchProcessing;
        return this;
    }
}
