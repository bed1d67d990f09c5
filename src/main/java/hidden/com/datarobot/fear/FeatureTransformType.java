package hidden.com.datarobot.fear;

/**
 * Transform types of the pipeline parameters, named by the "transform" of each transform's JSON.
 */
public enum FeatureTransformType {
    // rolling statistics over the history
    NUMERIC_STATS,
    AGGREGATED_BASELINE,
    DATA_QUALITY_AFFECTED,
    KTH_LAG_EXTRACTOR,
    BINARY_MEAN,
    CATEGORICAL_STATS,
    TEXT_COUNT,
    CROSS_SERIES,
    TARGET_TREND,
    TRANSFORM,
    // naive predictions
    SIMPLE_NAIVE,
    NAIVE_PREDICTIONS_V2,
    SEASONAL_NAIVE_ITERATIVE_MERGE,
    // calendar events
    DURATION_FROM_PREVIOUS_EVENT,
    DURATION_TO_NEXT_EVENT,
    PREVIOUS_EVENT_TYPE,
    NEXT_EVENT_TYPE,
    EVENT_TYPE,
    EVENT_FLAG,
    EVENT_TYPE_NDAYS_FROM_CURRENT_DATE,
    // row transforms
    NUMERIC_TO_CATEGORICAL,
    DATE_DERIVED_NUMERIC,
    DATE_DERIVED_STRING,
    DATE_DURATION,
    INFLATED_VALUES,
    MASK_INFLATED_VALUES,
    HOUR_BASED_FEATURE,
    DIFFERENCE,
    PASS_THROUGH,
    /**
     * Any transform this library does not compute; its feature fails when it is computed.
     */
    UNSUPPORTED;

    /**
     * The type of a JSON transform name, in any letter case; a name that is no type here gives
     * UNSUPPORTED.
     */
    public static FeatureTransformType getEnum(String name) {
        for (FeatureTransformType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNSUPPORTED;
    }
}
