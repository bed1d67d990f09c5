/*
 * Holds the settings of one rolling aggregation as an immutable, serializable value. Callers fill
 * a Builder with chained setters and call buildCommonRollingAggregatorInfo, and the constructor
 * copies each builder field into a final field. Only the series id feature, window size, date
 * feature, time unit and statistic factory have getters. The transform type, date format, season,
 * common events and the two uncommon-event flags are read only by toString.
 */
package hidden.com.datarobot.fear.rolling;

import hidden.com.datarobot.common.time.CommonEvent;
import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.fear.FeatureTransformType;
import hidden.com.datarobot.fear.rolling.stats.StatsFactory;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * How the history of a rolling feature is kept: the statistic to start (aggregatorInitialization),
 * the window (windowSize units of timeUnit back from the newest row; for ROW, the last windowSize
 * rows), and the series id feature that splits the history into one window per series (none: one
 * window over all series). The season, common events and uncommon events settings are kept as
 * read; the windows do not use them.
 */
public class AggregatorInfo implements Serializable {

    /**
     * Fixed at 1, so a serialized instance still reads back after a recompile; changing it makes
     * instances serialized earlier fail to read back.
     */
    private static final long serialVersionUID = 1L;

    private final FeatureTransformType name;
    private final String seriesIdFeature;
    private final int windowSize;
    private final String dateFeature;
    private final String dateFormat;
    private final DRTimeUnit timeUnit;
    private final String season;
    /**
     * Held as the builder received it, not copied, so a caller who later changes the map changes
     * this instance too; toString prints only its keys.
     */
    private final Map<String, List<CommonEvent>> commonEvents;
    private final boolean excludeUncommonEvents;
    private final boolean removeUncommonEvents;
    private final StatsFactory aggregatorInitialization;

    /**
     * Reads the builder at call time, so setter calls made on the same builder afterwards do not
     * affect an instance already built.
     */
    private AggregatorInfo(Builder builder) {
        this.name = builder.name;
        this.seriesIdFeature = builder.seriesIdFeature;
        this.windowSize = builder.windowSize;
        this.dateFeature = builder.dateFeature;
        this.dateFormat = builder.dateFormat;
        this.timeUnit = builder.timeUnit;
        this.season = builder.season;
        this.commonEvents = builder.commonEvents;
        this.excludeUncommonEvents = builder.excludeUncommonEvents;
        this.removeUncommonEvents = builder.removeUncommonEvents;
        this.aggregatorInitialization = builder.aggregatorInitialization;
    }

    /**
     * Null when one window holds the rows of all series.
     */
    public String getSeriesIdFeature() {
        return seriesIdFeature;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public String getDateFeature() {
        return dateFeature;
    }

    public DRTimeUnit getTimeUnit() {
        return timeUnit;
    }

    public StatsFactory getAggregatorInitialization() {
        return aggregatorInitialization;
    }

    /**
     * Example: for a window of 7 with no series and no common events, the text holds series=null,
     * window=7 followed by the time unit, and commonEvents=null; the event lists themselves are
     * never printed.
     */
    @Override
    public String toString() {
        return String.format("%s(series=%s, window=%s %s, date=%s | %s, season=%s, commonEvents=%s, "
                        + "excludeUncommonEvents=%s, removeUncommonEvents=%s)", name, seriesIdFeature, windowSize,
                timeUnit, dateFeature, dateFormat, season, commonEvents == null ? null : commonEvents.keySet(),
                excludeUncommonEvents, removeUncommonEvents);
    }

    /**
     * Every setter returns the builder for chaining and no value is checked, so an unset
     * windowSize stays 0, unset flags stay false and unset references stay null.
     */
    public static class Builder {
        private FeatureTransformType name;
        private String seriesIdFeature;
        private int windowSize;
        private String dateFeature;
        private String dateFormat;
        private DRTimeUnit timeUnit;
        /**
         * The only field given a start value: season is an empty string unless set, while the
         * other references start as null.
         */
        private String season = "";
        private Map<String, List<CommonEvent>> commonEvents;
        private boolean excludeUncommonEvents;
        private boolean removeUncommonEvents;
        private StatsFactory aggregatorInitialization;

        public Builder setName(FeatureTransformType name) {
            this.name = name;
            return this;
        }

        public Builder setSeriesIdFeature(String seriesIdFeature) {
            this.seriesIdFeature = seriesIdFeature;
            return this;
        }

        public Builder setWindowSize(int windowSize) {
            this.windowSize = windowSize;
            return this;
        }

        public Builder setDateFeature(String dateFeature) {
            this.dateFeature = dateFeature;
            return this;
        }

        public Builder setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        public Builder setTimeUnit(DRTimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }

        public Builder setSeason(String season) {
            this.season = season;
            return this;
        }

        public Builder setCommonEvents(Map<String, List<CommonEvent>> commonEvents) {
            this.commonEvents = commonEvents;
            return this;
        }

        public Builder setExcludeUncommonEvents(boolean excludeUncommonEvents) {
            this.excludeUncommonEvents = excludeUncommonEvents;
            return this;
        }

        public Builder setRemoveUncommonEvents(boolean removeUncommonEvents) {
            this.removeUncommonEvents = removeUncommonEvents;
            return this;
        }

        public Builder setAggregatorInitialization(StatsFactory aggregatorInitialization) {
            this.aggregatorInitialization = aggregatorInitialization;
            return this;
        }

        /**
         * Each call creates a new instance from the current builder values, so one builder can
         * build several instances that differ by the setters called between builds.
         */
        public AggregatorInfo buildCommonRollingAggregatorInfo() {
            return new AggregatorInfo(this);
        }
    }
}
