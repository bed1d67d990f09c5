/*
 * Runs the csv scoring command: run checks the command word, parses the remaining arguments into
 * an option map, then either prints help or sets up logging and calls score. score finds the model
 * through ServiceLoader and picks the executor builder that matches the model's interface. It
 * applies the options to that builder and may attach a tracking proxy. It then streams the input
 * through a CSV reader into a stream callback on the output. The exit status is 2 for a bad
 * command line, 1 for a failure while scoring and 0 otherwise, and logging is always set up before
 * score runs.
 */
package hidden.com.datarobot.batch.processor;

import com.datarobot.prediction.ExplanationParams;
import com.datarobot.prediction.IClassificationPredictor;
import com.datarobot.prediction.IGenericPredictor;
import com.datarobot.prediction.IPredictorInfo;
import com.datarobot.prediction.IRegressionPredictor;
import com.datarobot.prediction.ITimeSeriesRegressionPredictor;
import com.datarobot.prediction.TimeSeriesOptions;

import hidden.com.datarobot.batch.processor.engine.BatchExecutorBuilder;
import hidden.com.datarobot.batch.processor.engine.callback.CallbackFactory;
import hidden.com.datarobot.batch.processor.io.ReaderFactory;
import hidden.com.datarobot.batch.processor.logging.ILoggerFacade;
import hidden.com.datarobot.batch.processor.mlops.MLOpsProxy;
import hidden.com.datarobot.batch.processor.mlops.MLOpsProxyBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * The csv command: java -jar [jar] csv --input=FILE --output=FILE [options]. Scores the input
 * with the model on the classpath and exits non-zero with a one-line message on failure.
 */
public class Main {

    /**
     * The exit status is whatever run returns, and run itself never calls System.exit, so tests
     * can call run directly.
     */
    public static void main(String[] args) {
        System.exit(run(args));
    }

    static int run(String... args) {
        // The first argument must be exactly csv. No arguments, or anything else first, gives
        // status 2 before any option is parsed.
        if (args.length == 0 || !"csv".equals(args[0])) {
            System.err.println("Error: the command must be csv. Run: java -jar " + jarName() + " csv --help");
            return 2;
        }
        Map<CsvOption, Object> options;
        try {
            // Option parsing sees only the arguments after the command word; e.g. csv
            // --input=a.csv gives a one-element array.
            String[] optionArgs = new String[args.length - 1];
            System.arraycopy(args, 1, optionArgs, 0, optionArgs.length);
            options = OptionsParsingUtil.parseOptions(optionArgs);
        } catch (RuntimeException e) {
            System.err.println("Error: " + e.getMessage());
            return 2;
        }
        // Help wins over every other option: nothing is checked or scored, even when --input is
        // missing.
        if (Boolean.TRUE.equals(options.get(CsvOption.HELP))) {
            System.out.print(CsvOption.help(jarName(), 30, 80));
            return 0;
        }
        initializeLogging(options);
        try {
            score(options);
            return 0;
        } catch (Exception e) {
            // A failure wrapped in ExecutionException is unwrapped so the message names the cause.
            // An exception without a message falls back to its toString, which gives at least the
            // class name.
            Throwable error = e instanceof ExecutionException && e.getCause() != null ? e.getCause() : e;
            System.err.println("Error: " + (error.getMessage() == null ? error.toString() : error.getMessage()));
            return 1;
        }
    }

    /**
     * Console logging to stderr unless --log_file is given. FATAL and ALL map to the nearest
     * levels the simple logger has.
     */
    private static void initializeLogging(Map<CsvOption, Object> options) {
        // The level defaults to info when --log_level is absent. fatal and all are matched
        // case-insensitively and rewritten, and any other value passes through lowercased.
        String level = (String) options.getOrDefault(CsvOption.LOG_LEVEL, "info");
        if ("fatal".equalsIgnoreCase(level)) {
            level = "error";
        } else if ("all".equalsIgnoreCase(level)) {
            level = "trace";
        }
        ILoggerFacade loggerFacade = ILoggerFacade.get();
        if (options.containsKey(CsvOption.LOG_FILE)) {
            loggerFacade.initializeFileLogging(level.toLowerCase(), (String) options.get(CsvOption.LOG_FILE));
        } else {
            loggerFacade.initializeConsoleLogging(level.toLowerCase());
        }
    }

    /**
     * The option map holds Object values, so the passthrough set needs an unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static void score(Map<CsvOption, Object> options) throws Exception {
        // Input and output are checked before the model lookup, so a missing --input fails before
        // ServiceLoader runs.
        String input = required(options, CsvOption.INPUT);
        String output = required(options, CsvOption.OUTPUT);
        IPredictorInfo model = findModel((String) options.get(CsvOption.MODEL_ID));
        // The same charset decodes the input and is passed to the output callback, so without
        // --encoding both sides are UTF-8. An unknown name throws here and gives status 1.
        Charset charset = options.containsKey(CsvOption.ENCODING)
                ? Charset.forName((String) options.get(CsvOption.ENCODING)) : StandardCharsets.UTF_8;
        // The delimiter may be null when it is not given. It is handed unchanged to both the
        // reader and the writer, so they always agree.
        Character delimiter = (Character) options.get(CsvOption.DELIMITER);

        // Each builder setting is applied only when its option is present; absent options leave
        // the builder's own values untouched.
        BatchExecutorBuilder builder = newBuilder(model);
        if (options.containsKey(CsvOption.PASSTHROUGH_COLUMNS)) {
            builder.passthroughColumns((Set<String>) options.get(CsvOption.PASSTHROUGH_COLUMNS));
        }
        if (options.containsKey(CsvOption.CHUNK_SIZE)) {
            builder.chunkSize((Integer) options.get(CsvOption.CHUNK_SIZE));
        }
        if (options.containsKey(CsvOption.WORKERS_NUMBER)) {
            builder.threadsCount((Integer) options.get(CsvOption.WORKERS_NUMBER));
        }
        if (options.containsKey(CsvOption.BUFFER_SIZE)) {
            builder.bufferSize((Integer) options.get(CsvOption.BUFFER_SIZE));
        }
        if (options.containsKey(CsvOption.PRED_NAME)) {
            builder.predName((String) options.get(CsvOption.PRED_NAME));
        }
        if (options.containsKey(CsvOption.DATE_FORMAT)) {
            builder.dateFormat((String) options.get(CsvOption.DATE_FORMAT));
        }
        // Time series options are built for every model, not only time series ones. Intervals are
        // off unless asked for, and the interval length defaults to 80.
        builder.tsOptions(new TimeSeriesOptions(
                (String) options.get(CsvOption.FORECAST_POINT),
                (String) options.get(CsvOption.PREDICTIONS_START_DATE),
                (String) options.get(CsvOption.PREDICTIONS_END_DATE),
                Boolean.TRUE.equals(options.get(CsvOption.WITH_INTERVALS)),
                (Integer) options.getOrDefault(CsvOption.INTERVAL_LENGTH, 80)));
        builder.timeSeriesBatchProcessing((Boolean) options.get(CsvOption.TIME_SERIES_BATCH_PROCESSING));
        // Explanations are requested only with --with_explanations. maxCodes then defaults to 3,
        // and either threshold may be null.
        if (Boolean.TRUE.equals(options.get(CsvOption.WITH_EXPLANATIONS))) {
            builder.explanationsParams(new ExplanationParams(
                    (Integer) options.getOrDefault(CsvOption.MAX_CODES, 3),
                    (Double) options.get(CsvOption.THRESHOLD_LOW),
                    (Double) options.get(CsvOption.THRESHOLD_HIGH)));
        }

        // The proxy is built before the streams open, so a bad tracking configuration fails
        // without creating the output file.
        MLOpsProxy mlopsProxy = Boolean.TRUE.equals(options.get(CsvOption.ENABLE_MLOPS)) ? buildMLOpsProxy(model, options) : null;
        builder.setMLOpsProxy(mlopsProxy);
        // A "-" selects standard input or output. Try-with-resources closes whichever stream was
        // chosen, System.out included.
        try (InputStream in = "-".equals(input) ? System.in : new FileInputStream(input);
             OutputStream out = "-".equals(output) ? System.out : new FileOutputStream(output)) {
            // Only the underlying stream is closed by the try; the reader wrapping it is not.
            Reader reader = new InputStreamReader(in, charset);
            // The quote character goes to the reader only; the writer gets just the delimiter and
            // charset.
            builder.build().execute(
                    new ReaderFactory().getCsvReader(reader, delimiter, (Character) options.get(CsvOption.QUOTE_CHAR)),
                    new CallbackFactory().getStreamCallback(out, delimiter, charset));
        } finally {
            // This finally block runs after both streams are closed, so the proxy is shut down
            // whether scoring succeeded or threw.
            if (mlopsProxy != null) {
                mlopsProxy.shutdown();
            }
        }
    }

    /**
     * The config file holds key=value lines: deployment_id, spool_file (with --disable_agent),
     * agent_url (without it); every other key goes to the tracking library as it is.
     */
    private static MLOpsProxy buildMLOpsProxy(IPredictorInfo model, Map<CsvOption, Object> options) throws Exception {
        // Without --config the properties stay empty: deployment_id is then null, and configValue
        // fails on the first key it requires.
        Properties config = new Properties();
        if (options.containsKey(CsvOption.CONFIG)) {
            try (Reader reader = new InputStreamReader(new FileInputStream((String) options.get(CsvOption.CONFIG)), StandardCharsets.UTF_8)) {
                config.load(reader);
            }
        }
        MLOpsProxyBuilder proxyBuilder = new MLOpsProxyBuilder(model)
                .setDeploymentId(config.getProperty("deployment_id"));
        // Example: a file with deployment_id, agent_url and foo=bar passes only foo=bar through
        // setConfig.
        for (String key : config.stringPropertyNames()) {
            if (!key.equals("deployment_id") && !key.equals("spool_file") && !key.equals("agent_url")) {
                proxyBuilder.setConfig(key, config.getProperty(key));
            }
        }
        // With --disable_agent, spool_file must be set and no token is needed. Otherwise the agent
        // must be available, --dr_token given and agent_url set, checked in that order.
        if (Boolean.TRUE.equals(options.get(CsvOption.DISABLE_AGENT))) {
            proxyBuilder.setFilesystemSpooler(configValue(config, "spool_file"));
        } else {
            if (!MLOpsProxyBuilder.agentIsAvailable()) {
                throw new IllegalStateException("The tracking agent is not available; use --disable_agent to track offline");
            }
            String token = (String) options.get(CsvOption.DR_TOKEN);
            if (token == null) {
                throw new IllegalArgumentException("--dr_token is required to track through the agent");
            }
            proxyBuilder.agent(configValue(config, "agent_url"), token);
        }
        // init runs only after the deployment id, the extra settings and the transport are all
        // set.
        return proxyBuilder.init();
    }

    private static String configValue(Properties config, String key) {
        String value = config.getProperty(key);
        // An empty value counts as missing, e.g. a line spool_file= with nothing after it.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("The --config file must set " + key);
        }
        return value;
    }

    /**
     * Unlike configValue, this accepts an empty string; only an absent option fails.
     */
    private static String required(Map<CsvOption, Object> options, CsvOption option) {
        String value = (String) options.get(option);
        if (value == null) {
            throw new IllegalArgumentException("--" + option.getName() + " is required");
        }
        return value;
    }

    /**
     * The model with the given id among those ServiceLoader finds, or the only one when no id is
     * given.
     */
    static IPredictorInfo findModel(String modelId) {
        // Models and their ids are kept in parallel lists so that error messages can list every id
        // found.
        List<IPredictorInfo> models = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (IPredictorInfo model : ServiceLoader.load(IPredictorInfo.class)) {
            models.add(model);
            ids.add(model.getModelId());
        }
        // With no --model_id a model is chosen only when exactly one is found. Zero models and two
        // or more both fail, with different messages.
        if (modelId == null) {
            if (models.size() == 1) {
                return models.get(0);
            }
            throw new IllegalArgumentException(models.isEmpty()
                    ? "No model found on the classpath"
                    : "Several models found, choose one with --model_id: " + ids);
        }
        // The first model whose id matches exactly, case included, wins; later models with the
        // same id are ignored.
        for (IPredictorInfo model : models) {
            if (modelId.equals(model.getModelId())) {
                return model;
            }
        }
        throw new IllegalArgumentException("Model [" + modelId + "] not found, models on the classpath: " + ids);
    }

    private static BatchExecutorBuilder newBuilder(IPredictorInfo model) {
        // Order matters: a model that implements several of these interfaces gets the builder of
        // the first check it passes, in the order time series, regression, classification,
        // generic.
        if (model instanceof ITimeSeriesRegressionPredictor) {
            return new BatchExecutorBuilder((ITimeSeriesRegressionPredictor) model);
        }
        if (model instanceof IRegressionPredictor) {
            return new BatchExecutorBuilder((IRegressionPredictor) model);
        }
        if (model instanceof IClassificationPredictor) {
            return new BatchExecutorBuilder((IClassificationPredictor) model);
        }
        if (model instanceof IGenericPredictor) {
            return new BatchExecutorBuilder((IGenericPredictor) model);
        }
        throw new IllegalArgumentException("Model [" + model.getModelId() + "] is of no kind the program scores");
    }

    private static String jarName() {
        try {
            // Returns the name of the jar or classes directory the class was loaded from. Any
            // failure, such as a missing code source, falls back to the fixed name.
            return new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getName();
        } catch (Exception e) {
            return "csv-scoring.jar";
        }
    }
}
