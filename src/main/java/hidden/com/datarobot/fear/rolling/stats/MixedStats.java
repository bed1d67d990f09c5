package hidden.com.datarobot.fear.rolling.stats;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.MissingFeature;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;
import hidden.com.datarobot.fear.rolling.params.FractionalComparedExecutionParams;
import hidden.com.datarobot.fear.rolling.params.LagExecutionParams;

import java.util.Arrays;
import java.util.Set;

/**
 * Provides mean of the fractional compared feature or value of the lagged feature.
 */
public class MixedStats extends RollingFeature {
    private static final long serialVersionUID = 1L;
    public MixedStats(String parent) {
        setAggregates(parent);
    }

    /**
     * Mean of fractional compared execution parameters or lag value
     */
    @Override
    public Feature execute(final ExecutionParams params, final FeatureSource features, final Set<Long> outputMask) {
        if (params instanceof FractionalComparedExecutionParams) {
            return new NumericFeature(params.getFeatureName(), calculate((FractionalComparedExecutionParams) params));
        } else if (params instanceof LagExecutionParams) {
            return calculateLag(params.getFeatureName(), (LagExecutionParams) params);
        }
        throw new UnsupportedOperationException(String.format("The execution is not supported for %s", params.getClass()));
    }

    /**
     * The copy keeps only the first parent name. Its window and execution features start empty.
     */
    @Override
    public RollingBasedFeature copy() {
        return new MixedStats(getAggregates()[0]);
    }

    private double calculate(final FractionalComparedExecutionParams params) {
        // An empty window here means no rows at all or every row missing. With a comparable label
        // and at least one (missing) row, the match fraction is 0; otherwise the result is NaN.
        if (isEmptyWindow()) {
            if (params.isComparableLabelPresent() && !values().isEmpty()) {
                return 0;
            }
            return Double.NaN;
        }

        int s = 0;
        double sum = 0;
        for (final FeatureSource features : values()) {
            final Feature feature = features.get(0);
            // Without a comparable label this sums the non-NaN values. The sum is still divided by
            // size(), so missing rows count in the divisor.
            if (!params.isComparableLabelPresent()) {
                if (!Double.isNaN(feature.getDoubleValue())) {
                    sum += feature.getDoubleValue();
                }
                continue;
            }
            if (feature.getValueType() == Feature.Type.STRING) {
                if (params.getComparedString().equals(feature.getStringValue())) {
                    s += 1;
                }
                continue;
            }

            // At this point, feature can be a boolean or numerical feature. If it is a boolean feature, we will
            // first transform its comparedValue to the numerical value (0 or 1).
            final String comparedId = params.getComparedString();
            double comparedValue;
            // The compared string is parsed again for every non-string row. A string that is
            // neither a boolean word nor a number makes Double.parseDouble throw
            // NumberFormatException.
            if ("true".equalsIgnoreCase(comparedId) || "false".equalsIgnoreCase(comparedId)) {
                comparedValue = Boolean.parseBoolean(comparedId) ? 1. : 0.;
            } else {
                comparedValue = Double.parseDouble(comparedId);
            }

            // NumericFeature.getDoubleValue() for boolean feature will return either 1. (if true) or 0. (if false);
            if (Double.compare(comparedValue, feature.getDoubleValue()) == 0) {
                s += 1;
            }
        }
        // The divisor counts every row, missing ones included. For example, 2 matches in a 5-row
        // window give 0.4.
        return params.isComparableLabelPresent() ? ((double) s) / size() : sum / size();
    }

    private Feature calculateLag(final String name, final LagExecutionParams params) {
        // The feature value for the most recent row will be located where the oldest lagged row of the window will be.
        int index = size() - params.lagSize();
        if (params.isExtractFlags()) {
            // Short-circuit order matters: the index < 0 test must come before get(index). The
            // flag is 1 when the lagged value is unavailable or missing.
            final double value = (isEmptyWindow() || index < 0 || get(index).get(0).isMissingValue()) ? 1 : 0;
            return new NumericFeature(name, value);
        }

        // If you can't find a value - return missing value
        if (isEmptyWindow() || index < 0) {
            return new MissingFeature(name);
        }

        return get(index).get(0).rename(name);
    }

    private boolean isEmptyWindow() {
        for (final FeatureSource features : values()) {
            final Feature feature = features.get(0);
            if (!feature.isMissingValue()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "MixedStats{" +
                "parents=" + Arrays.toString(getAggregates()) +
                ", window=" + values() +
                '}';
    }
}
