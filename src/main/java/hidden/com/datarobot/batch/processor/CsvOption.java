/*
 * Defines every command-line option of the CSV scoring mode. Each option has the key typed after
 * "--", the Java type its value is converted to, and a help text. OptionsParsingUtil looks options
 * up by key through getCsvOptionsMapping and converts values by the declared type. help renders
 * the options into a usage screen, with descriptions aligned to a fixed column.
 */
package hidden.com.datarobot.batch.processor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Boolean entries act as flags: the parser turns a bare key into true, and help prints them
 * without "=<value>". help lists options in declaration order.
 */
public enum CsvOption {
    HELP("help", Boolean.class, "Show this screen."),
    INPUT("input", String.class, "Specifies source of data: '-' used to use stdin, or any file path."),
    OUTPUT("output", String.class, "Specifies output source: '-' stdout, any valid file path."),
    ENCODING("encoding", String.class, "Encoding to use during reading/writing."),
    DELIMITER("delimiter", Character.class, "Delimiter of CSV. If value is not provided then delimiter will be automatically detected."),
    QUOTE_CHAR("quote_char", Character.class, "Quote character used to wrap text in csv. If not provided quote character will be detected automatically"),
    PASSTHROUGH_COLUMNS("passthrough_columns", Set.class, "Either list columns to keep as \"column1,column2\" or write \"All\" to keep all of them."),
    CHUNK_SIZE("chunk_size", Integer.class, "Size of chunk to score sequentially."),
    WORKERS_NUMBER("workers_number", Integer.class, "Number of concurrent scoring workers."),
    LOG_LEVEL("log_level", String.class, "Log level to use, to write logs. [OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL]"),
    LOG_FILE("log_file", String.class, "A file to write logs into. WARNING: Logging to console will be disabled if supply this option."),
    PRED_NAME("pred_name", String.class, "Overrides default regression score name. Use it for regression datasets only! It will be ignored for binary and multi-class predictions."),
    BUFFER_SIZE("buffer_size", Integer.class, "Size of buffer for memory management."),
    MODEL_ID("model_id", String.class, "Id of the model to search in classpath."),
    CONFIG("config", String.class, "Path to the config with overrides."),
    FORECAST_POINT("forecast_point", String.class, "Formated date from which to forecast."),
    DATE_FORMAT("date_format", String.class, "Date format to use for output."),
    ENABLE_MLOPS("enable_mlops", Boolean.class, "Initializes MLOps instance for tracking scores."),
    DR_TOKEN("dr_token", String.class, "Token for authorization agent requests for tracking agent."),
    PREDICTIONS_START_DATE("predictions_start_date", String.class, "Timestamp from what to start predictions in ISO 8601 format. e.g 1961-04-01T00:00:00Z"),
    PREDICTIONS_END_DATE("predictions_end_date", String.class,"Timestamp to which to calculate predictions in ISO 8601 format. e.g 1964-10-01T00:00:00Z"),
    WITH_EXPLANATIONS("with_explanations", Boolean.class, "Turns on prediction explanations computations."),
    MAX_CODES("max_codes", Integer.class, "Max number of explanations to compute."),
    THRESHOLD_LOW("threshold_low", Double.class, "Low threshold to consider row for explanation."),
    THRESHOLD_HIGH("threshold_high", Double.class, "High threshold to consider row for explanation."),
    DISABLE_AGENT("disable_agent", Boolean.class, "Used with enable_mlops to allow offline tracking."),
    WITH_INTERVALS("with_intervals", Boolean.class, "Turns on prediction intervals calculations."),
    INTERVAL_LENGTH("interval_length", Integer.class, "Interval length as int value from 1 to 99."),
    FAIL_FAST("fail_fast", Boolean.class, "NB!: Not operational, it is always true."),
    TIME_SERIES_BATCH_PROCESSING("time_series_batch_processing", Boolean.class, "Enables performance optimized processing for time-series models."),
    ;

    /**
     * Key matched on the command line and printed in help, e.g. "chunk_size". It is distinct from
     * the constant's enum name, such as CHUNK_SIZE.
     */
    private final String name;
    /**
     * Decides both how the parser converts the value and whether help shows "=<value>".
     */
    private final Class<?> type;
    private final String description;

    CsvOption(String name, Class<?> type, String description) {
        this.name = name;
        this.type = type;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Builds a fresh map on each call, keyed by the lowercase key field rather than the enum
     * constant name. So "--chunk_size" resolves and "--CHUNK_SIZE" does not.
     */
    public static Map<String, CsvOption> getCsvOptionsMapping() {
        Map<String, CsvOption> result = new HashMap<String, CsvOption>();
        for(CsvOption option : CsvOption.values()) {
            result.put(option.name, option);
        }
        return result;
    }

    /**
     * name is the jar name shown in the usage lines, and leftColumn is the column where each
     * description starts. Excluded options are left out of the option list.
     */
    public static String help(String name, int leftColumn, int rightColumn, CsvOption... excludeOptions) {
        StringBuilder sb = new StringBuilder();

        sb.append("CodeGen CSV Scoring").append(System.getProperty("line.separator"));
        sb.append("Usage:").append(System.getProperty("line.separator"));
        sb.append("  ").append("java -jar ").append(name)
                .append(" csv --input=FILE --output=FILE")
                .append(System.getProperty("line.separator"));
        sb.append("  ").append("java -jar ").append(name)
                .append(" csv --input=- --output=-")
                .append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));

        sb.append("Options:").append(System.getProperty("line.separator"));

        // An empty varargs array gives an empty set, so nothing is excluded.
        Set<CsvOption> excludeOptionsSet = new HashSet<CsvOption>(Arrays.asList(excludeOptions));

        for (CsvOption option : CsvOption.values()) {
            if(!excludeOptionsSet.contains(option)) {
                sb.append("  ").append("--").append(option.getName());

                // Four covers the two-space indent and "--", e.g. "input" gives 9.
                int length = option.getName().length() + 4;

                if(!option.getType().equals(Boolean.class)) {
                    sb.append("=").append("<value>");
                    // Eight is the length of "=<value>", so "input" reaches 17.
                    length += 8;
                }

                // If the option text would leave fewer than two spaces before the description, the
                // description moves to the next line. length then resets to zero, so the
                // description is padded by the full leftColumn. With leftColumn 30,
                // "predictions_start_date" gives 22 + 4 + 8 = 34 > 28 and wraps, while "input" at
                // 17 stays on its line and gets 13 spaces.
                if(length > leftColumn - 2) {
                    sb.append(System.getProperty("line.separator"));
                    length = 0;
                }

                int allign = leftColumn - length;
                for (int spaceIndex = 0; spaceIndex < allign; spaceIndex++) {
                    sb.append(" ");
                }
                sb.append(option.getDescription()).append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }

}
