package hidden.com.datarobot.fear;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.fear.feature.DateFeature;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.initialization.FeatureInitialization;
import hidden.com.datarobot.fear.feature.transform.FeatureTransform;
import hidden.com.datarobot.fear.rolling.AggregatorInfo;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;
import hidden.com.datarobot.fear.tuples.Tuples;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The features of a pipeline by name: initializations read raw values from a row, transforms
 * compute a feature from other features of the same row, and rolling features compute a statistic
 * over the history rows fed in by update. A feature is computed only when it is asked for, with
 * the features it needs.
 * <p>
 * A rolling feature keeps one window per series (one for all series when its AggregatorInfo names
 * no series id feature). A window over a time unit holds the rows stamped after the newest time
 * less windowSize units, and always those at the newest time itself; it is cut back each time a
 * row comes in and, when a row is scored, to the row's history end. A ROW window holds the last
 * windowSize rows.
 */
public class FeatureExecutionGraph implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String dateColumn;
    private final String seriesIdColumn;
    private final String weightColumn;
    private final Map<String, FeatureInitialization> initializations = new LinkedHashMap<>();
    private final Map<String, FeatureTransform> transforms = new LinkedHashMap<>();
    private final Map<String, Rolling> rollings = new LinkedHashMap<>();

    /**
     * @param dateColumn     name of the date feature, which stamps every row
     * @param seriesIdColumn name of the series id feature, or null for a single series
     * @param weightColumn   name of the weight feature, or null without weights
     */
    public FeatureExecutionGraph(String dateColumn, String seriesIdColumn, String weightColumn) {
        this.dateColumn = dateColumn;
        this.seriesIdColumn = seriesIdColumn;
        this.weightColumn = weightColumn;
    }

    /**
     * A feature added again under the same name replaces the earlier one.
     */
    public void add(FeatureInitialization initialization) {
        initializations.put(initialization.getName(), initialization);
    }

    public void add(FeatureTransform transform) {
        transforms.put(transform.getName(), transform);
    }

    public void add(ExecutionParams params, AggregatorInfo info) {
        rollings.put(params.getFeatureName(), new Rolling(params, info));
    }

    /**
     * Feeds history rows, all stamped at the same time, into the windows of every rolling
     * feature.
     */
    public void update(List<BaseDataStructure> rows, Set<Long> outputMask) {
        for (BaseDataStructure bsd : rows) {
            Row row = new Row(bsd, null, outputMask);
            for (Rolling rolling : rollings.values()) {
                Window window = rolling.window(row.seriesKey(rolling.info));
                FeatureSource source = row.source(window.stats.getAggregates());
                long timestamp = source.getTimestamp().getMilliseconds();
                window.stats.add(source);
                window.timestamps.add(timestamp);
                window.cut(timestamp, rolling.info);
            }
        }
    }

    /**
     * Computes the named features of a row to score: raw values come from the origin row, and the
     * history end from the row to score.
     */
    public Map<String, Feature> get(Tuples.RowToScoreToOriginRow rowToScore, Collection<String> names,
                                    Set<Long> outputMask) {
        Row row = new Row(rowToScore.getOriginRow(), rowToScore.getRowToScore().history_end_timestamp, outputMask);
        Map<String, Feature> result = new HashMap<>();
        for (String name : names) {
            result.put(name, row.resolve(name));
        }
        return result;
    }

    /**
     * The same features with empty windows.
     */
    public FeatureExecutionGraph copy() {
        FeatureExecutionGraph copy = new FeatureExecutionGraph(dateColumn, seriesIdColumn, weightColumn);
        copy.initializations.putAll(initializations);
        copy.transforms.putAll(transforms);
        for (Rolling rolling : rollings.values()) {
            copy.add(rolling.params, rolling.info);
        }
        return copy;
    }

    /**
     * A graph with empty windows that holds only the named features and the features they need.
     */
    public FeatureExecutionGraph limitTo(Set<String> names) {
        FeatureExecutionGraph limited = new FeatureExecutionGraph(dateColumn, seriesIdColumn, weightColumn);
        limited.include(this, dateColumn, seriesIdColumn, weightColumn);
        limited.include(this, names.toArray(new String[0]));
        return limited;
    }

    private void include(FeatureExecutionGraph from, String... names) {
        for (String name : names) {
            if (name == null || initializations.containsKey(name) || transforms.containsKey(name)
                    || rollings.containsKey(name)) {
                continue;
            }
            if (from.initializations.containsKey(name)) {
                add(from.initializations.get(name));
            }
            if (from.transforms.containsKey(name)) {
                add(from.transforms.get(name));
                include(from, from.transforms.get(name).getParents());
            }
            if (from.rollings.containsKey(name)) {
                Rolling rolling = from.rollings.get(name);
                add(rolling.params, rolling.info);
                RollingBasedFeature stats = rolling.info.getAggregatorInitialization().init();
                include(from, stats.getAggregates());
                include(from, stats.getExecutionFeatures());
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FeatureExecutionGraph{date=").append(dateColumn)
                .append(", seriesId=").append(seriesIdColumn).append(", weight=").append(weightColumn);
        for (Object feature : initializations.values()) {
            sb.append("\n  ").append(feature);
        }
        for (Object feature : transforms.values()) {
            sb.append("\n  ").append(feature);
        }
        for (Rolling rolling : rollings.values()) {
            sb.append("\n  ").append(rolling.params.getFeatureName()).append(" - ").append(rolling.params.getExecution())
                    .append(' ').append(rolling.info);
        }
        return sb.append("\n}").toString();
    }

    /**
     * A rolling feature's parameters and its windows by series key.
     */
    private static class Rolling implements Serializable {
        private static final long serialVersionUID = 1L;
        private final ExecutionParams params;
        private final AggregatorInfo info;
        private final Map<String, Window> windows = new HashMap<>();

        Rolling(ExecutionParams params, AggregatorInfo info) {
            this.params = params;
            this.info = info;
        }

        Window window(String seriesKey) {
            return windows.computeIfAbsent(seriesKey, k -> new Window(info.getAggregatorInitialization().init()));
        }
    }

    /**
     * A statistic and the timestamps of the rows in its window, oldest first.
     */
    private static class Window implements Serializable {
        private static final long serialVersionUID = 1L;
        private final RollingBasedFeature stats;
        private final ArrayDeque<Long> timestamps = new ArrayDeque<>();

        Window(RollingBasedFeature stats) {
            this.stats = stats;
        }

        void cut(long end, AggregatorInfo info) {
            if (info.getTimeUnit() == DRTimeUnit.ROW) {
                while (stats.size() > info.getWindowSize()) {
                    removeFirst();
                }
                return;
            }
            long start = TimeUtils.find(end, info.getWindowSize(), info.getTimeUnit(), false);
            while (!timestamps.isEmpty() && timestamps.peekFirst() <= start && timestamps.peekFirst() < end) {
                removeFirst();
            }
        }

        private void removeFirst() {
            stats.removeFirst();
            timestamps.removeFirst();
        }
    }

    /**
     * The features of one row, each computed once.
     */
    private class Row {
        private final BaseDataStructure bsd;
        /**
         * Null for a history row, which sees up to its own timestamp.
         */
        private final Long historyEnd;
        private final Set<Long> outputMask;
        private final Map<String, Feature> computed = new HashMap<>();

        Row(BaseDataStructure bsd, Long historyEnd, Set<Long> outputMask) {
            this.bsd = bsd;
            this.historyEnd = historyEnd;
            this.outputMask = outputMask;
        }

        Feature resolve(String name) {
            if (computed.containsKey(name)) {
                return computed.get(name);
            }
            Feature feature;
            if (initializations.containsKey(name)) {
                feature = initializations.get(name).initialize(bsd);
            } else if (transforms.containsKey(name)) {
                FeatureTransform transform = transforms.get(name);
                feature = transform.transform(source(transform.getParents()));
            } else if (rollings.containsKey(name) && historyEnd != null) {
                Rolling rolling = rollings.get(name);
                Window window = rolling.window(seriesKey(rolling.info));
                window.cut(historyEnd, rolling.info);
                feature = window.stats.execute(rolling.params, source(window.stats.getExecutionFeatures()), outputMask);
            } else {
                throw new IllegalArgumentException("Feature [" + name + "] is not in the graph" +
                        (rollings.containsKey(name) ? " of history rows" : ""));
            }
            computed.put(name, feature);
            return feature;
        }

        String seriesKey(AggregatorInfo info) {
            return info.getSeriesIdFeature() == null ? "" : String.valueOf(resolve(info.getSeriesIdFeature()).getStringValue());
        }

        FeatureSource source(String[] names) {
            DateFeature timestamp = (DateFeature) resolve(dateColumn);
            FeatureSource source = new FeatureSource(timestamp,
                    seriesIdColumn == null ? null : resolve(seriesIdColumn),
                    weightColumn == null ? null : resolve(weightColumn),
                    historyEnd != null ? historyEnd : timestamp.getMilliseconds());
            for (String name : names) {
                source.add(name, resolve(name));
            }
            return source;
        }

        @Override
        public String toString() {
            return Arrays.toString(bsd.s) + " " + computed;
        }
    }
}
