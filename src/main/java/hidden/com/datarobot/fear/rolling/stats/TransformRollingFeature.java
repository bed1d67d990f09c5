/*
 * Computes per-row transforms from the newest entries of the rolling window: the log of the last
 * value, the difference between the last two entries, finite-difference velocity and acceleration,
 * and a seasonal difference. execute picks the path from the class of the params. Seasonal-diff
 * params are checked first; for simple params, the execution enum selects the transform; any other
 * params class throws. Every result is returned as a NumericFeature, and execute ignores its
 * features and outputMask arguments.
 */
package hidden.com.datarobot.fear.rolling.stats;

import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.fear.WindowUtil;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;
import hidden.com.datarobot.fear.rolling.params.SeasonalDiffExecutionParams;
import hidden.com.datarobot.fear.rolling.params.SimpleExecutionParams;

import java.util.Iterator;
import java.util.Set;

public class TransformRollingFeature extends RollingFeature {
    private static final long serialVersionUID = 1L;

    public TransformRollingFeature(String parent) {
        setAggregates(parent);
    }

    @Override
    public Feature execute(ExecutionParams params, FeatureSource features, Set<Long> outputMask) {
        if (params instanceof SeasonalDiffExecutionParams) {
            return new NumericFeature(params.getFeatureName(), calculateSeasonalDiff((SeasonalDiffExecutionParams) params));
        }
        if (params instanceof SimpleExecutionParams) {
            return new NumericFeature(params.getFeatureName(), calculate((SimpleExecutionParams) params));
        }
        throw new UnsupportedOperationException(String.format("The execution is not supported for %s", params.getClass()));
    }

    @Override
    public RollingBasedFeature copy() {
        // copy keeps only the parent name; no window contents carry over to the new instance.
        return new TransformRollingFeature(getAggregates()[0]);
    }

    private double calculate(SimpleExecutionParams params) {
        switch (params.getExecution()) {
            case LOG: {
                double value = getLast().getFirstDouble();
                // Non-positive values map to NaN rather than letting Math.log return negative
                // infinity or NaN.
                return value <= 0 ? Double.NaN : Math.log(value);
            }
            case SEQ_DIFF:
                // Needs two entries and subtracts the one before from the last, so 5 followed by 8
                // gives 3; a NaN in either entry carries into the result.
                if (size() > 1) {
                    Iterator<FeatureSource> descendingIterator = descendingIterator();
                    double last = descendingIterator.next().getFirstDouble();
                    return last - descendingIterator.next().getFirstDouble();
                } else {
                    return Double.NaN;
                }
            case VELOCITY: {
                return calculateVelocity();
            }
            case ACCELERATION:
                return calculateAcceleration();
            default:
                throw new UnsupportedOperationException("Unsupported [" + params.getExecution() + "] execution");
        }

    }

    private double calculateSeasonalDiff(SeasonalDiffExecutionParams params) {
        long lastTimestamp = getLast().getTimestamp().getMilliseconds();

        // The lookup date is derived from the last timestamp and the period; if it falls before
        // the first entry, the window holds no earlier season and the result is NaN.
        long lookupDate = TimeUtils.find(lastTimestamp, params.getPeriod(), false);
        if (lookupDate < getFirst().getTimestamp().getMilliseconds()) { // no prior point for the period in the window
            return Double.NaN;
        }

        // Step again from the lookup date while it still lies after the last timestamp, so the
        // lookup never points past the newest entry.
        while (lookupDate > getLast().getTimestamp().getMilliseconds()) {
            lookupDate = TimeUtils.find(lookupDate, params.getPeriod(), false);
        }

        // The inherited search gets the tolerance, the first-seasonal replacement, the period and
        // the FORWARD as-of direction; the value it returns is subtracted from the last value.
        Double prevSeasonValue = findPreviousValueRecursive(
                lookupDate,
                params.getToleranceInMiliseconds(),
                params.getFirstSeasonalReplacement(),
                true,
                params.getPeriod(),
                WindowUtil.AsofDirection.FORWARD
        );

        return getLast().getFirstDouble() - prevSeasonValue;
    }

    /**
     * Estimates the slope at the newest point with backward differences whose order matches the
     * number of non-NaN values, up to four. The spacing is one position per value and timestamps
     * are not used. NaNs are dropped first, so the values on either side of a gap count as
     * neighbours.
     */
    private double calculateVelocity() {
        // finite difference coefficients at the last point, by number of non-NaN values
        double coef14 = 11.0 / 6.0;
        double coef24 = -3.0;
        double coef34 = 3.0 / 2;
        double coef44 = -1.0 / 3;

        double coef13 = 3.0 / 2;
        double coef23 = -2.0;
        double coef33 = 1.0 / 2;

        double coef12 = 1.0;
        double coef22 = -1.0;
        int winSize = 0;
        // The array is sized for the whole window, and only the first winSize slots are filled.
        double[] values = new double[size()];
        for (FeatureSource source : values()) {
            Double x = getValue(source);
            if (Double.isNaN(x)) {
                continue;
            }
            values[winSize++] = x;
        }

        switch (winSize) {
            case 0: {
                // no values
                return Double.NaN;
            }
            case 1: {
                // a single value has no change
                return 0;
            }
            case 2: {
                // f[1] - f[0]
                return coef12 * values[1] + coef22 * values[0];
            }
            // For 1, 4, 9: 1.5 * 9 - 2 * 4 + 0.5 * 1 = 6, the slope of x squared at x = 3.
            case 3: {
                // [c, c, c] = [-1.5 * f[0] + 2 * f[1] - 0.5 * f[2], (f[2] - f[0]) / 2, 1.5 * f[2] - 2 * f[1] + 0.5 * f[0]],
                return coef13 * values[2] + coef23 * values[1] + coef33 * values[0];
            }
            // For 1, 4, 9, 16: 11/6 * 16 - 3 * 9 + 3/2 * 4 - 1/3 * 1 = 8, the slope of x squared
            // at x = 4; values older than the last four are ignored.
            default: {
                // four-point backward difference over the last values
                return coef14 * values[winSize - 1] + coef24 * values[winSize - 2] + coef34 * values[winSize - 3] + coef44 * values[winSize - 4];
            }
        }
    }

    private Double getValue(FeatureSource source) {
        return source.get(0).getDoubleValue();
    }

    /**
     * Second-difference counterpart of calculateVelocity, with the same NaN filtering and position
     * spacing; fewer than three values give 0.
     */
    private double calculateAcceleration() {
        // finite difference coefficients at the last point, by number of non-NaN values
        double coef14 = 2.0;
        double coef24 = -5.0;
        double coef34 = 4.0;
        double coef44 = -1.0;

        double coef13 = 1.0;
        double coef23 = -2.0;
        double coef33 = 1.0;

        int winSize = 0;
        double[] values = new double[size()];
        for (FeatureSource source : values()) {
            Double x = getValue(source);
            if (Double.isNaN(x)) {
                continue;
            }
            values[winSize++] = x;
        }

        switch (winSize) {
            case 0: {
                // no values
                return Double.NaN;
            }
            case 1:
            case 2: {
                // too few values for a second difference
                return 0;
            }
            case 3: {
                // f[2] - 2 * f[1] + f[0]
                return coef13 * values[2] + coef23 * values[1] + coef33 * values[0];
            }
            default: {
                // For 1, 4, 9, 16: 2 * 16 - 5 * 9 + 4 * 4 - 1 * 1 = 2, the second derivative of x
                // squared.
                return coef14 * values[winSize - 1] + coef24 * values[winSize - 2] + coef34 * values[winSize - 3] + coef44 * values[winSize - 4];
            }
        }
    }
}
