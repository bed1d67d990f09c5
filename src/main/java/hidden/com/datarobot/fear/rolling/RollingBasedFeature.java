package hidden.com.datarobot.fear.rolling;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;

import java.io.Serializable;
import java.util.Set;

/**
 * A rolling statistic over a window of history rows. Each row arrives as a FeatureSource holding
 * the aggregated features (getAggregates, in order); execute reads the window for a row to score,
 * given as a FeatureSource holding the execution features (getExecutionFeatures, in order).
 */
public interface RollingBasedFeature extends Serializable {

    String[] getAggregates();

    String[] getExecutionFeatures();

    /**
     * Adds the newest row at the end of the window.
     */
    void add(FeatureSource source);

    /**
     * Removes the oldest row of the window.
     */
    void removeFirst();

    int size();

    Feature execute(ExecutionParams params, FeatureSource features, Set<Long> outputMask);

    /**
     * The same statistic over the same features, with an empty window.
     */
    RollingBasedFeature copy();
}
