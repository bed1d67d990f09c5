/*
 * Rebuilds a feature pipeline from a binary stream that is read strictly in order.
 * initializeFromBinary reads, in sequence, the target, date, series-id and weight columns, the
 * calendar events, the raw column definitions, the common-event groups, a list of JSON transform
 * descriptions and finally the output parameters, so the stream must be laid out in exactly that
 * order. Raw columns and simple transforms go into a FeatureExecutionGraph as initializations or
 * transforms. Rolling transforms are added as an ExecutionParams paired with an AggregatorInfo,
 * whose StatsFactory comes from createInitializer. The graph, the output metadata, the
 * end-of-month feature names and a cross-series flag are then handed to a new Pipeline.
 */
package hidden.com.datarobot.fear;

import hidden.com.datarobot.common.DRDataInputStream;
import hidden.com.datarobot.common.time.CommonEvent;
import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.fear.feature.DataStructureMetaInfo;
import hidden.com.datarobot.fear.feature.DateFeature;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureFactoryFacade;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.MissingFeature;
import hidden.com.datarobot.fear.feature.StringFeature;
import hidden.com.datarobot.fear.feature.transform.FeatureTransform;
import hidden.com.datarobot.fear.rolling.AggregatorInfo;
import hidden.com.datarobot.fear.rolling.Execution;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.PrintableExecution;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;
import hidden.com.datarobot.fear.rolling.params.CategoricalStatsExecutionParams;
import hidden.com.datarobot.fear.rolling.params.NaiveExecutionParams;
import hidden.com.datarobot.fear.rolling.params.SimpleExecutionParams;
import hidden.com.datarobot.fear.rolling.params.WeightsToUse;
import hidden.com.datarobot.fear.rolling.stats.CategoricalStats;
import hidden.com.datarobot.fear.rolling.stats.CrossSeriesStats;
import hidden.com.datarobot.fear.rolling.stats.MixedStats;
import hidden.com.datarobot.fear.rolling.stats.NaivePrediction;
import hidden.com.datarobot.fear.rolling.stats.NumericStats;
import hidden.com.datarobot.fear.rolling.stats.ProbabilisticStats;
import hidden.com.datarobot.fear.rolling.stats.SortedNumericStats;
import hidden.com.datarobot.fear.rolling.stats.StatsFactory;
import hidden.com.datarobot.fear.rolling.stats.TransformRollingFeature;
import hidden.com.datarobot.fear.rolling.stats.Unsupported;
import hidden.com.datarobot.fear.tuples.Tuples;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Holds only static factory methods; no instance state is kept, so the class acts as a namespace
 * for the pipeline-loading logic.
 */
public class PipelineUtils implements Serializable {

    /**
     * Reads one complete pipeline description from dis and assembles the Pipeline. The dateFormat
     * argument is used for the fallback date column and for every AggregatorInfo. The timeStep's
     * second item supplies the time unit for the calendar events and most aggregators, and its
     * first item sets minimum window sizes. The fdw argument is passed only to the
     * naive-prediction rolling stats, while effectiveFdw sets several window sizes and goes to the
     * Pipeline. Any IOException is wrapped in a RuntimeException, so callers see no checked
     * exception.
     */
    public static Pipeline initializeFromBinary(DRDataInputStream dis, String dateFormat, Tuples.FDW fdw,
                                                Tuples.FDW effectiveFdw, Tuples.TimeDelta timeStep) {
        try {
            // One factory instance builds every initialization and non-rolling transform for this
            // pipeline.
            FeatureFactoryFacade featureFactory = new FeatureFactoryFacade();

            // An empty string encodes "no target". The name becomes null so that no target
            // initialization is added and the output metadata records no target.
            String targetName = dis.readString();
            if (targetName.isEmpty()) {
                targetName = null;
            }
            // The date column name is always present in the stream. It is used as the date feature
            // of every aggregator and as the second parent of DATE_DURATION transforms.
            String dateColumn = dis.readString();
            // The series-id name is present in the stream only when this flag is true. For
            // single-series data the next string read is therefore the weight column.
            boolean isMultiseries = dis.readBoolean();
            String seriesIdName = null;
            if (isMultiseries) {
                seriesIdName = dis.readString();
            }
            // As with the target, an empty weight column means none. The graph receives null in
            // that case, and the NUMERIC_STATS weighting below treats it as absent.
            String weightColumn = dis.readString();
            FeatureExecutionGraph graph = new FeatureExecutionGraph(dateColumn, seriesIdName,
                    weightColumn.isEmpty() ? null : weightColumn);
            // Target, series-id and weight initializations are added before any raw column. This
            // happens only when each of them is present.
            if (null != targetName) {
                graph.add(featureFactory.getNumericTargetInitialization(targetName));
            }
            if (isMultiseries) {
                graph.add(featureFactory.getSeriesIdInitialization(seriesIdName));
            }
            if (!weightColumn.isEmpty()) {
                graph.add(featureFactory.getWeightInitialization(weightColumn));
            }
            // Calendar events come next in the stream and are parsed with the pipeline's time
            // unit. The same object is shared by the calendar transforms and the naive-prediction
            // stats below.
            CalendarEvents calendarEvents = CalendarEvents.initializeFromBinary(dis, timeStep.getSecondItem());
            // Each raw column is encoded as its name, its column index and its type name, followed
            // by one extra string only for DATE (its format) and CURRENCY (its currency). The
            // number of reads per column therefore depends on its type.
            int rawFeatures = dis.readInt();
            // read raw features
            boolean dateWasAdded = false;
            for (int i = 0; i < rawFeatures; i++) {
                String name = dis.readString();
                // If the date column also appears among the raw columns, it gets a regular typed
                // initialization here, and the special date initialization after the loop is
                // skipped.
                if (name.equals(dateColumn)) {
                    // make sure we don't double add original date column
                    dateWasAdded = true;
                }
                int index = dis.readInt();
                // Type names are resolved with the enum's valueOf, so a name with no matching
                // constant throws IllegalArgumentException, which the IOException handler does not
                // catch.
                Feature.Type type = Feature.Type.valueOf(dis.readString());
                switch (type) {
                    case LENGTH:
                        graph.add(featureFactory.getLengthFeatureInitialization(name, index));
                        break;
                    case PERCENTAGE:
                        graph.add(featureFactory.getPercentageFeatureInitialization(name, index));
                        break;
                    case DATE:
                        String format = dis.readString();
                        graph.add(featureFactory.getDateFeatureInitialization(name, index, format));
                        break;
                    case CURRENCY:
                        String currency = dis.readString();
                        graph.add(featureFactory.getCurrencyFeatureInitialization(name, index, currency));
                        break;
                    case NUMERIC:
                        graph.add(featureFactory.getNumericFeatureInitialization(name, index));
                        break;
                    case STRING:
                        graph.add(featureFactory.getStringFeatureInitialization(name, index));
                        break;
                    case MISSING:
                        // The index read above is consumed but not used for missing columns, which
                        // keeps the stream position correct.
                        graph.add(featureFactory.getMissingFeatureInitialization(name));
                        break;
                    default:
                        throw new UnsupportedOperationException("Unknown type [" + type + "].");
                }
            }
            //add a date column if it was missing in a list above
            if (!dateWasAdded) {
                // Used only when no raw column carried the date column's name. The date column is
                // then parsed with the dateFormat argument instead of a per-column format.
                graph.add(featureFactory.getDateSpecialInitialization(dateColumn, dateFormat));
            }
            // read commonEvents
            int commonEventsGroupsCount = dis.readInt();
            // Common events are grouped by name, and each group is a count followed by that many
            // events. A group name repeated in the stream replaces the earlier list in this map.
            // The whole map is shared by every aggregator built below.
            Map<String, List<CommonEvent>> commonEvents = new HashMap<>();
            for (int i = 0; i < commonEventsGroupsCount; i++) {
                String groupName = dis.readString();
                int commonEventsCount = dis.readInt();
                List<CommonEvent> events = new ArrayList<>(commonEventsCount);
                for (int j = 0; j < commonEventsCount; j++) {
                    // Java evaluates constructor arguments left to right, so the three integers
                    // are taken from the stream in order.
                    events.add(new CommonEvent(dis.readInt(), dis.readInt(), dis.readInt()));
                }
                commonEvents.put(groupName, events);
            }

            // read transforms / features
            int transformsCount = dis.readInt();
            // Collects the names of naive-prediction features that asked for end-of-month
            // handling. The set is passed to the Pipeline at the end.
            Set<String> endOfMonthFeatures = new HashSet<>();
            boolean hasCrossSeries = false;
            String targetScaleFeature = null;
            // Each transform is one JSON string holding its output name, type, parent feature
            // names and arguments. Transforms are added to the graph in stream order.
            for (int i = 0; i < transformsCount; i++) {
                TransformJson transformJson = TransformJson.parseString(dis.readString());
                String targetFeatureName = transformJson.getName();
                FeatureTransformType transformName = transformJson.getType();
                String[] sourceNames = transformJson.getParents();
                // If several transforms set target_scaling, the last one read wins, and its name
                // is recorded in the output metadata.
                if (transformJson.getArgumentAsBoolean("target_scaling", false)) {
                    targetScaleFeature = targetFeatureName;
                }
                switch (transformName) {
                    case CROSS_SERIES: {
                        // Any cross-series transform marks the whole Pipeline as cross-series.
                        hasCrossSeries = true;

                        // cross series features are built without a window
                        int windowSize = 0;
                        // A compared label is passed only when the argument exists; otherwise
                        // comparedString stays null.
                        boolean isComparedLabelPresent = transformJson.hasArgument("compared_label");
                        String comparedString = null;
                        if (isComparedLabelPresent) {
                            comparedString = transformJson.getArgumentAsString("compared_label");
                        }
                        // The aggregation argument is upper-cased before lookup, so "mean" and
                        // "MEAN" select the same Execution.
                        ExecutionParams params = Execution.getEnum(transformJson.getArgumentAsString("aggregation").toUpperCase())
                                .asFractionalComparedParams(targetFeatureName, isComparedLabelPresent, comparedString);
                        // An empty group_by_column makes createInitializer build CrossSeriesStats
                        // without a grouping column. Unlike the other rolling transforms, no
                        // series-id feature is set on this info.
                        String groupByColumn = transformJson.getArgumentAsString("group_by_column", "");
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setCommonEvents(commonEvents)
                                .setAggregatorInitialization(createInitializer(
                                        transformName, params, windowSize, sourceNames, calendarEvents, groupByColumn, fdw
                                ))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(params, info);
                    }
                    break;
                    case NUMERIC_TO_CATEGORICAL:
                        graph.add(featureFactory.getDoubleToStringTransform(targetFeatureName, sourceNames));
                        break;
                    case NUMERIC_STATS:
                    case AGGREGATED_BASELINE: {
                        // The window size comes from the transform JSON here. The naive, trend and
                        // TRANSFORM cases below derive theirs from effectiveFdw instead.
                        int windowSize = transformJson.getWindowSize();
                        boolean logTransform = transformJson.getArgumentAsBoolean("log_transform", false);

                        String season = transformJson.getArgumentAsString("matching_season", "");
                        boolean excludeUncommonEvents = transformJson.getParamAsBoolean("exclude_uncommon_events", false);
                        List<Double> hourOfWeekWeights = null;
                        // Hour-of-week weights are used only when the argument is a non-empty
                        // array; an empty array behaves as if the argument were absent.
                        if (transformJson.hasNotEmptyArrayArgument("hour_of_week_weights")) {
                            hourOfWeekWeights = transformJson.getArgumentAsDoubleList("hour_of_week_weights");
                        }
                        WeightsToUse.Weights weights = null;
                        // Weights apply only to NUMERIC_STATS, so AGGREGATED_BASELINE always
                        // passes null. With both a weight column and hour-of-week weights the
                        // combined scheme is used. With only one of them, that one is used. With
                        // neither, weights stay null.
                        if (FeatureTransformType.NUMERIC_STATS.equals(transformName)) {
                            if (!weightColumn.isEmpty() && hourOfWeekWeights != null) {
                                weights = new WeightsToUse.DefinedByUserAndHourOfWeek(hourOfWeekWeights);
                            } else if (!weightColumn.isEmpty()) {
                                weights = new WeightsToUse.DefinedByUser();
                            } else if (hourOfWeekWeights != null) {
                                weights = new WeightsToUse.HourOfWeek(hourOfWeekWeights);
                            }
                        }
                        // The method name selects the Execution, which then carries the
                        // log-transform flag and the chosen weights.
                        ExecutionParams params = Execution.getEnum(transformJson.getMethod())
                                .asLogNumericParams(targetFeatureName, logTransform, weights);

                        // building info
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSeriesIdFeature(seriesIdName)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setSeason(season)
                                .setCommonEvents(commonEvents)
                                .setExcludeUncommonEvents(excludeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(
                                        transformName, params, windowSize, sourceNames, calendarEvents, null, fdw
                                ))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(params, info);
                    }
                    break;
                    case DATA_QUALITY_AFFECTED: {
                        int windowSize = transformJson.getWindowSize();
                        String season = transformJson.getArgumentAsString("matching_season", "");
                        boolean excludeUncommonEvents = transformJson.getParamAsBoolean("exclude_uncommon_events", false);
                        // Always uses MAX, with an output variable type given as a char, so
                        // createInitializer gives this transform sorted numeric stats over the
                        // window.
                        ExecutionParams params = Execution.MAX.asNumericParams(targetFeatureName,
                                transformJson.getParamAsChar("output_vartype"));
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSeriesIdFeature(seriesIdName)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setSeason(season)
                                .setCommonEvents(commonEvents)
                                .setExcludeUncommonEvents(excludeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(
                                        transformName, params, windowSize, sourceNames, calendarEvents, null, fdw
                                ))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(params, info);
                    }
                    // Pass-through columns need no graph node, so this label only leaves the
                    // switch.
                    case PASS_THROUGH:
                    break;
                    case DIFFERENCE:
                        // A difference transform is added as a plain feature transform over the
                        // listed parents, with no rolling window.
                        graph.add(featureFactory.getDiffTransform(targetFeatureName, sourceNames));
                        break;
                    case KTH_LAG_EXTRACTOR: {
                        int windowSize = transformJson.getWindowSize();
                        // k has no default, so the JSON must provide it.
                        int k = transformJson.getArgumentAsInt("k");
                        String season = transformJson.getArgumentAsString("matching_season", "");
                        boolean excludeUncommonEvents = transformJson.getParamAsBoolean("exclude_uncommon_events", false);
                        ExecutionParams params = Execution.LAG.asLagParams(targetFeatureName, k);
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSeriesIdFeature(seriesIdName)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setSeason(season)
                                .setCommonEvents(commonEvents)
                                .setExcludeUncommonEvents(excludeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(
                                        transformName, params, windowSize, sourceNames, calendarEvents, null, fdw
                                ))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(params, info);
                    }
                    break;
                    case NAIVE_PREDICTIONS_V2:
                    case SIMPLE_NAIVE: {
                        // Only NAIVE_PREDICTIONS_V2 may fall back to a simple naive forecast. The
                        // flag is passed only in the branch below where a period is given, so
                        // without periods both types build the same params.
                        boolean hasFallbackToSimpleNaive = transformName.equals(FeatureTransformType.NAIVE_PREDICTIONS_V2);
                        // The remove_special_events argument defaults to "always" and is
                        // upper-cased before the enum lookup.
                        NaiveExecutionParams.REMOVE_SPECIAL_EVENTS remove_special_events = NaiveExecutionParams.REMOVE_SPECIAL_EVENTS.getEnum(
                                transformJson.getArgumentAsString("remove_special_events", "always").toUpperCase());
                        boolean handle_end_of_month = transformJson.getArgumentAsBoolean("handle_end_of_month", false);
                        if (handle_end_of_month) {
                            // The name is recorded here and passed to the Pipeline constructor
                            // through endOfMonthFeatures.
                            endOfMonthFeatures.add(targetFeatureName);
                        }
                        boolean removeUncommonEvents = transformJson.getArgumentAsBoolean("remove_uncommon_events", false);
                        // The naive window covers the whole effective forecast-distance window
                        // rather than a size from the JSON.
                        int windowSize = effectiveFdw.getSize();
                        boolean extractFlags = transformJson.getArgumentAsBoolean("extract_flags", false);
                        ExecutionParams params;
                        boolean hasShortPeriod = transformJson.hasArgument("short_period");
                        boolean hasLongPeriod = transformJson.hasArgument("long_period");
                        // With neither period argument, the no-period overload is used. Otherwise
                        // periods are listed long first, then short, and a missing one is simply
                        // left out: with only short_period the list holds one entry.
                        if (!hasShortPeriod && !hasLongPeriod) {
                            params = Execution.NAIVE.asNaiveParams(targetFeatureName, extractFlags,
                                    remove_special_events, NaivePrediction.RARE_EVENT_CUTOFF);
                        } else {
                            List<Tuples.TimeDelta> periods = new ArrayList<>();
                            if (hasLongPeriod) {
                                periods.add(transformJson.getArgumentAsTimeStep("long_period"));
                            }
                            if (hasShortPeriod) {
                                periods.add(transformJson.getArgumentAsTimeStep("short_period"));
                            }
                            params = Execution.NAIVE.asNaiveParams(targetFeatureName, periods, extractFlags,
                                    remove_special_events, NaivePrediction.RARE_EVENT_CUTOFF, hasFallbackToSimpleNaive);
                        }
                        // building info
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSeriesIdFeature(seriesIdName)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setCommonEvents(commonEvents)
                                .setRemoveUncommonEvents(removeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(
                                        transformName, params, windowSize, sourceNames, calendarEvents, null, fdw
                                ))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(params, info);
                    }
                    break;
                    case SEASONAL_NAIVE_ITERATIVE_MERGE: {
                        NaiveExecutionParams.REMOVE_SPECIAL_EVENTS remove_special_events = NaiveExecutionParams.REMOVE_SPECIAL_EVENTS.getEnum(
                                transformJson.getArgumentAsString("remove_special_events", "always").toUpperCase());
                        // The window comes from effectiveFdw, as for the other naive types.
                        // tolerance and period have no defaults here, so both must be present in
                        // the JSON.
                        int windowSize = effectiveFdw.getSize();
                        double tolerance = transformJson.getArgumentAsDouble("tolerance");
                        Tuples.TimeDelta period = transformJson.getArgumentAsTimeStep("period");
                        // "intramonth_method" is not read from the arguments
                        String intramonth_methodStr = "";
                        NaiveExecutionParams.INTRAMONTH_METHOD intramonth_method = NaiveExecutionParams.INTRAMONTH_METHOD.getEnum(intramonth_methodStr);
                        // The period's unit count is narrowed to int and passed with its time
                        // unit. The value after the intramonth method fixes flag extraction to
                        // false.
                        ExecutionParams params = Execution.NAIVE.asNaiveParams(targetFeatureName, period.getUnitCount
                                ().intValue(), period.getTimeUnit(), tolerance,
                                intramonth_method, false, remove_special_events, NaivePrediction.RARE_EVENT_CUTOFF);
                        // building info
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSeriesIdFeature(seriesIdName)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setCommonEvents(commonEvents)
                                .setRemoveUncommonEvents(false)
                                .setAggregatorInitialization(createInitializer(
                                        transformName, params, windowSize, sourceNames, calendarEvents, null, fdw
                                ))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(params, info);
                    }
                    break;
                    case TARGET_TREND: {
                        ExecutionParams params = Execution.getEnum(transformJson.getMethod())
                                .asNumericParams(targetFeatureName);
                        // The trend window is the effective FDW start minus its end, raised to at
                        // least four time steps. For example, start 35 and end 7 give 28; with a
                        // step count of 10 the floor is 40, so 40 is used. The aggregator counts
                        // this window in rows, not in the pipeline's time unit.
                        int windowSize = effectiveFdw.getStart().intValue() - effectiveFdw.getEnd().intValue();
                        // Make sure enough window size
                        windowSize = Math.max(4 * timeStep.getFirstItem().intValue(), windowSize);
                        // Build
                        String season = transformJson.getArgumentAsString("matching_season", "");
                        boolean excludeUncommonEvents = transformJson.getParamAsBoolean("exclude_uncommon_events", false);
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSeriesIdFeature(seriesIdName)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(DRTimeUnit.ROW)
                                .setSeason(season)
                                .setCommonEvents(commonEvents)
                                .setExcludeUncommonEvents(excludeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(
                                        transformName, params, windowSize, sourceNames, calendarEvents, null, fdw
                                ))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(params, info);
                    }
                    break;
                    case BINARY_MEAN: {
                        boolean isComparedLabelPresent = transformJson.hasArgument("compared_label");
                        // When the argument is absent, the label is null and the flag passed
                        // alongside it is false.
                        String comparedString = transformJson.getArgumentAsString("compared_label", null);
                        ExecutionParams params = Execution.BINARY_MEAN.asFractionalComparedParams(targetFeatureName,
                                isComparedLabelPresent, comparedString);
                        int windowSize = transformJson.getWindowSize();
                        String season = transformJson.getArgumentAsString("matching_season", "");
                        boolean excludeUncommonEvents = transformJson.getParamAsBoolean("exclude_uncommon_events", false);
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSeriesIdFeature(seriesIdName)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setSeason(season)
                                .setCommonEvents(commonEvents)
                                .setExcludeUncommonEvents(excludeUncommonEvents)
                                .setAggregatorInitialization(createInitializer(
                                        transformName, params, windowSize, sourceNames, calendarEvents, null, fdw
                                ))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(params, info);
                    }
                    break;
                    case TRANSFORM: {
                        Execution execution = Execution.getEnum(transformJson.getMethod());
                        ExecutionParams params;
                        // Only SEASONAL_DIFF reads extra arguments. A missing tolerance or period
                        // is passed as null rather than a default, and every other method gets
                        // plain SimpleExecutionParams.
                        if (execution == Execution.SEASONAL_DIFF) {
                            boolean firstSeasonalReplacement = transformJson.getArgumentAsBoolean(
                                    "first_seasonal_replacement", false);
                            Double tolerance = transformJson.hasArgument("tolerance") ?
                                    transformJson.getArgumentAsDouble("tolerance") : null;
                            Tuples.TimeDelta period = transformJson.hasArgument("period") ?
                                    transformJson.getArgumentAsTimeStep("period") : null;
                            params = execution.asSeasonalDiffParams(targetFeatureName, period,
                                    firstSeasonalReplacement, tolerance, timeStep);
                        } else {
                            params = new SimpleExecutionParams(targetFeatureName, execution);
                        }
                        // Find right window size
                        int windowSize = effectiveFdw.getStart().intValue() - effectiveFdw.getEnd().intValue();
                        if (params.getExecution() == Execution.SEQ_DIFF) {
                            windowSize = Math.max(windowSize, 2 * timeStep.getFirstItem().intValue());
                        }
                        if (params.getExecution() == Execution.SEASONAL_DIFF) {
                            // one extra row for the seasonal difference
                            windowSize++;
                        }
                        // Build info
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSeriesIdFeature(seriesIdName)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(DRTimeUnit.ROW)
                                .setCommonEvents(commonEvents)
                                .setAggregatorInitialization(createInitializer(
                                        transformName, params, windowSize, sourceNames, calendarEvents, null, fdw
                                ))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(params, info);
                    }
                    break;
                    case TEXT_COUNT: {
                        // Text counting looks only at the current row, so the window is one.
                        int windowSize = 1;
                        // The comparison is case-sensitive, so only the exact method "CHAR"
                        // selects character counting; any other method selects the other counting
                        // mode.
                        boolean isCharCounter = transformJson.getMethod().equals("CHAR");
                        ExecutionParams params = Execution.TEXT_COUNT.asTextCountParams(targetFeatureName, isCharCounter);
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSeriesIdFeature(seriesIdName)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setCommonEvents(commonEvents)
                                .setAggregatorInitialization(createInitializer(
                                        transformName, params, windowSize, sourceNames, calendarEvents, null, fdw
                                ))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(params, info);
                    }
                    break;
                    case CATEGORICAL_STATS: {
                        int windowSize = transformJson.getWindowSize();
                        Execution execution = Execution.getEnum(transformJson.getMethod());
                        // The scheme defaults to "none" and is upper-cased, so it resolves to the
                        // constant named NONE.
                        CategoricalStatsExecutionParams.MostFrequentScheme mostFrequentScheme = CategoricalStatsExecutionParams.MostFrequentScheme.valueOf(
                                transformJson.getArgumentAsString("most_frequent_scheme", "none").toUpperCase());
                        ExecutionParams params = new CategoricalStatsExecutionParams(targetFeatureName, execution,
                                mostFrequentScheme);
                        // Build info
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(transformName)
                                .setSeriesIdFeature(seriesIdName)
                                .setWindowSize(windowSize)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setCommonEvents(commonEvents)
                                .setAggregatorInitialization(createInitializer(
                                        transformName, params, windowSize, sourceNames, calendarEvents, null, fdw
                                ))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(params, info);
                    }
                    break;
                    case DURATION_FROM_PREVIOUS_EVENT:
                    case DURATION_TO_NEXT_EVENT:
                    case NEXT_EVENT_TYPE:
                    case PREVIOUS_EVENT_TYPE:
                    case EVENT_TYPE:
                    case EVENT_FLAG:
                        // All six calendar transform types share one factory call, and the
                        // transform type tells them apart. Each reads only a time unit and uses
                        // the calendar events loaded earlier.
                        DRTimeUnit timeUnit = DRTimeUnit.getEnum(transformJson.getArgumentAsString("time_unit"));
                        graph.add(
                                featureFactory.getCalendarTransform(targetFeatureName, transformName, calendarEvents, timeUnit));
                        break;
                    case EVENT_TYPE_NDAYS_FROM_CURRENT_DATE: {
                        DRTimeUnit timeUnit1 = DRTimeUnit.getEnum(transformJson.getArgumentAsString("time_unit"));
                        // N has no default and is passed as the number of days.
                        int numberOfDays = transformJson.getArgumentAsInt("N");
                        graph.add(featureFactory.getCalendarTransform(targetFeatureName, transformName, calendarEvents,
                                timeUnit1, numberOfDays));
                    }
                    break;
                    case DATE_DERIVED_NUMERIC:
                        // The date attribute is given as a char and the replacement as a double.
                        // The numeric and string variants differ only in the factory method used.
                        graph.add(featureFactory.getDateToDoubleTransform(targetFeatureName, sourceNames,
                                transformJson.getParamAsChar("date_attr"), transformJson.getParamAsDouble("replacement")));
                        break;
                    case DATE_DERIVED_STRING:
                        graph.add(featureFactory.getDateToStringTransform(targetFeatureName, sourceNames,
                                transformJson.getParamAsChar("date_attr"), transformJson.getParamAsDouble("replacement")));
                        break;
                    case INFLATED_VALUES: {
                        // INFLATED_VALUES and MASK_INFLATED_VALUES make the same factory call, and
                        // transformName is what distinguishes them.
                        graph.add(featureFactory.getInflatedValuesTransform(targetFeatureName, sourceNames,
                                transformName, transformJson.getArgumentAsDoubleSet("inflated_values")));
                    }
                    break;
                    case MASK_INFLATED_VALUES:{
                        graph.add(featureFactory.getInflatedValuesTransform(targetFeatureName, sourceNames,
                                transformName, transformJson.getArgumentAsDoubleSet("inflated_values")));
                    }
                    break;
                    case DATE_DURATION:
                        DRTimeUnit timeUnit1 = DRTimeUnit.getEnum(transformJson.getArgumentAsString("time_unit"));
                        // Only the first listed parent is used. The duration is taken between it
                        // and the pipeline's date column, in the given time unit.
                        FeatureTransform durationFeature = featureFactory.getDateDurationTransform(
                                targetFeatureName, timeUnit1, new String[]{sourceNames[0], dateColumn});
                        graph.add(durationFeature);
                        break;
                    case HOUR_BASED_FEATURE:
                        // The cycle argument may be null; the "week".equals check below still
                        // works, since it is called on the literal.
                        String cycle = transformJson.getArgumentAsString("cycle", null);
                        // The intersection cast makes the lambda serializable, which a plain
                        // lambda is not, so the transform can be serialized together with the
                        // pipeline.
                        FeatureTransform hour = featureFactory.getCustomTransform(targetFeatureName, (Function<FeatureSource, Feature> & Serializable) features -> {
                            // A missing first source gives a missing output instead of a cast
                            // failure. A present source must be a DateFeature, or the cast below
                            // throws ClassCastException.
                            if (features.get(0).isMissingValue()) {
                                return new MissingFeature(targetFeatureName);
                            }
                            DateFeature date = (DateFeature) features.get(0);
                            // The result is the hour of day, plus 24 times the day of week when
                            // the cycle is "week". For example, hour 13 on day 2 gives 61. The
                            // value is emitted as a string, so it acts as a categorical feature.
                            int value = date.getHourOfDay();
                            if ("week".equals(cycle)) {
                                value += date.getDayOfWeek() * 24;
                            }
                            return new StringFeature(targetFeatureName, Integer.toString(value));
                        }, sourceNames);
                        graph.add(hour);
                        break;
                    case UNSUPPORTED: {
                        // Unknown transform types are kept with their original type name and
                        // arguments. The aggregator is built with a window of one and wraps them
                        // in an Unsupported stats object.
                        Map<String, Object> arguments = transformJson.getArguments();
                        String typeName = transformJson.getTypeName();
                        AggregatorInfo info = new AggregatorInfo.Builder()
                                .setName(FeatureTransformType.UNSUPPORTED)
                                .setWindowSize(1)
                                .setDateFeature(dateColumn)
                                .setDateFormat(dateFormat)
                                .setTimeUnit(timeStep.getSecondItem())
                                .setCommonEvents(commonEvents)
                                .setAggregatorInitialization(() -> new Unsupported(typeName, sourceNames))
                                .buildCommonRollingAggregatorInfo();
                        graph.add(new PrintableExecution(targetFeatureName, transformJson.getTypeName(), arguments), info);
                    }
                    break;
                    default:
                        // Only types with no case above reach this point. The message carries the
                        // output feature name, not the type.
                        throw new UnsupportedOperationException("Unknown transform [" + targetFeatureName + "].");
                }
            }
            // Output metadata records the series id, target, timestamp column and target-scaling
            // feature gathered above.
            DataStructureMetaInfo outputInfo = new DataStructureMetaInfo();
            outputInfo.seriesIdName = seriesIdName;
            outputInfo.targetName = targetName;
            outputInfo.timestampName = dateColumn;
            outputInfo.targetScaleFeature = targetScaleFeature;
            // output parameters
            outputInfo.readParameters(dis);
            // The original fdw is not stored in the Pipeline; it reaches only the naive stats
            // through createInitializer.
            return new Pipeline(effectiveFdw, timeStep, graph, outputInfo, endOfMonthFeatures, hasCrossSeries);
        } catch (IOException e) {
            // IO exceptions are rethrown unchecked
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a StatsFactory whose init builds a new rolling-statistics object on every call,
     * chosen by transform type and, for the numeric-stats family, by the execution. Every choice
     * reads only parents[0], so an empty parents array fails when init is called, not here. Types
     * with no case, such as DIFFERENCE or UNSUPPORTED, throw UnsupportedOperationException.
     */
    public static StatsFactory createInitializer(
            FeatureTransformType featureTransformType,
            ExecutionParams params, int windowSize,
            String[] parents, CalendarEvents calendarEvents,
            String groupByFeatureName, Tuples.FDW fdw) {
        switch (featureTransformType) {
            case NUMERIC_STATS:
            case AGGREGATED_BASELINE:
            case DATA_QUALITY_AFFECTED:
                // For NUMERIC_STATS, AGGREGATED_BASELINE and DATA_QUALITY_AFFECTED, the execution
                // decides the stats class. The order statistics (min, max and median variants) get
                // a window-sized sorted store, LAG gets mixed stats, ZSCORE2 gets probabilistic
                // stats, and everything else gets plain numeric stats.
                switch (params.getExecution()) {
                    case MIN:
                    case MIN2:
                    case MAX:
                    case MAX2:
                    case MEDIAN:
                        return new StatsFactory() {
                            @Override
                            public RollingBasedFeature init() {
                                // Only the sorted store and the probabilistic stats receive
                                // windowSize; the other stats classes are built from the parent
                                // name alone.
                                return new SortedNumericStats(parents[0], windowSize);
                            }
                        };
                    case LAG:
                        return new StatsFactory() {
                            @Override
                            public RollingBasedFeature init() {
                                return new MixedStats(parents[0]);
                            }
                        };
                    case ZSCORE2:
                        return new StatsFactory() {
                            @Override
                            public RollingBasedFeature init() {
                                return new ProbabilisticStats(parents[0], windowSize);
                            }
                        };
                    default:
                        return new StatsFactory() {
                            @Override
                            public RollingBasedFeature init() {
                                return new NumericStats(parents[0]);
                            }
                        };
                }
            case KTH_LAG_EXTRACTOR:
            case BINARY_MEAN:
                return new StatsFactory() {
                    @Override
                    public RollingBasedFeature init() {
                        return new MixedStats(parents[0]);
                    }
                };
            case SEASONAL_NAIVE_ITERATIVE_MERGE:
            case NAIVE_PREDICTIONS_V2:
            case SIMPLE_NAIVE:
                return new StatsFactory() {
                    @Override
                    public RollingBasedFeature init() {
                        // The naive stats receive the shared calendar events and the fdw argument,
                        // not the effective FDW.
                        return new NaivePrediction(parents[0], calendarEvents, fdw);
                    }
                };
            case TARGET_TREND:
            case TRANSFORM:
                return new StatsFactory() {
                    @Override
                    public RollingBasedFeature init() {
                        // Trend and TRANSFORM aggregators share one stats class and do not receive
                        // the window size.
                        return new TransformRollingFeature(parents[0]);
                    }
                };
            case TEXT_COUNT:
            case CATEGORICAL_STATS:
                return new StatsFactory() {
                    @Override
                    public RollingBasedFeature init() {
                        return new CategoricalStats(parents[0]);
                    }
                };
            case CROSS_SERIES:
                // A null or empty group-by name both select the ungrouped cross-series stats; only
                // a non-empty name builds the grouped form.
                if (null != groupByFeatureName && !groupByFeatureName.isEmpty()) {
                    return new StatsFactory() {
                        @Override
                        public RollingBasedFeature init() {
                            return new CrossSeriesStats(parents[0], groupByFeatureName);
                        }
                    };
                } else {
                    return new StatsFactory() {
                        @Override
                        public RollingBasedFeature init() {
                            return new CrossSeriesStats(parents[0]);
                        }
                    };
                }
            default:
                // The message includes the transform type that has no stats mapping.
                throw new UnsupportedOperationException(String.format("The requested stats for transformation %s is not supported yet", featureTransformType));
        }
    }
}
