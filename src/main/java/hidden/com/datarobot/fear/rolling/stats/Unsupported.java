/*
 * Rolling feature for a transform that cannot be computed: it records the transform name and
 * parent columns, and each execute call throws NotImplementedException naming the feature and the
 * transform.
 */
package hidden.com.datarobot.fear.rolling.stats;

import com.datarobot.prediction.NotImplementedException;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;

import java.util.Set;

public class Unsupported extends RollingFeature {
    private static final long serialVersionUID = 1L;
    private final String transformName;

    public Unsupported(String transformName, String[] parents) {
        setAggregates(parents);
        this.transformName = transformName;
    }

    @Override
    public Feature execute(ExecutionParams params, FeatureSource features, Set<Long> outputMask) {
        throw new NotImplementedException(String.format(
            "Feature [%s] with transform [%s] is not supported", params.getFeatureName(), transformName));
    }

    @Override
    public RollingBasedFeature copy() {
        // copy passes the same parent array and transform name to a fresh instance.
        return new Unsupported(transformName, getAggregates());
    }
}
