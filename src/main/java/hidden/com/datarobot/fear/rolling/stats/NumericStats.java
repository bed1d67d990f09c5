/*
 * Computes one statistic per call over the rows held in the rolling window, reading each row's
 * first feature as a double and treating NaN as missing. execute checks the parameter type, and
 * calculate picks either the mean, the sample standard deviation or the z-score of the latest row,
 * built on the shared sum-and-count helpers. Weighted variants take each row's weight from the
 * parameters. A window of only missing values short-circuits to NaN, or to 1 when flags are
 * requested, and an optional natural log is applied to any computed result.
 */
package hidden.com.datarobot.fear.rolling.stats;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;
import hidden.com.datarobot.fear.rolling.params.NumericExecutionParams;

import java.util.Set;

/**
 * Calculates numerical statistics of the window.
 */
public class NumericStats extends RollingFeature {
    private static final long serialVersionUID = 1L;
    /**
     * Tolerance for treating both the z-score numerator and the standard deviation as zero.
     */
    private static final double EPS = 1e-12;

    public NumericStats(final String parent) {
        setAggregates(parent);
    }

    /**
     * Every helper in this class skips a row whose value read here is NaN, treating it as missing.
     */
    public Double getValue(final FeatureSource source) {
        return source.get(0).getDoubleValue();
    }

    @Override
    public Feature execute(final ExecutionParams params, final FeatureSource features, final Set<Long> outputMask) {
        if (!(params instanceof NumericExecutionParams)) {
            throw new IllegalArgumentException("Illegal execution params");
        }
        return new NumericFeature(params.getFeatureName(), calculate((NumericExecutionParams) params, outputMask));
    }

    @Override
    public RollingBasedFeature copy() {
        return new NumericStats(getAggregates()[0]);
    }

    private double calculate(final NumericExecutionParams params, final Set<Long> outputMask) {
        // Checked first so the statistics below always have at least one non-NaN value to divide
        // by.
        if (isWindowEmpty()) {
            if (params.isExtractFlags()) {
                return 1;
            }
            return Double.NaN;
        }

        double value;

        switch (params.getExecution()) {
            case MEAN:
                final double[] windowSumAndWeightAndCount;
                // Slot 1 holds the weight total when weighted and the plain count otherwise, so
                // the mean is slot 0 over slot 1; for values 2, NaN, 4 unweighted this gives 6 / 2
                // = 3.
                if (params.getWeights() != null) {
                    windowSumAndWeightAndCount = calculateWeightedWindowSumAndWeightAndCount(params);
                } else {
                    windowSumAndWeightAndCount = calculateWindowSumAndCount();
                }
                value = windowSumAndWeightAndCount[0] / windowSumAndWeightAndCount[1];
                break;
            case STD:
            case STD2: {
                if (params.getWeights() != null) {
                    final double[] sumWeightAndCount = calculateWeightedWindowSumAndWeightAndCount(params);
                    final double windowSum = sumWeightAndCount[0];
                    final double weightSum = sumWeightAndCount[1];
                    final double count = sumWeightAndCount[2];
                    // A single non-missing value leaves no spread, and returning here also avoids
                    // a zero corrected weight below.
                    if (count == 1) {
                        return Double.NaN;
                    }
                    final double meanWeighted = windowSum / weightSum;
                    double sumSTDWeighted = 0;
                    for (final FeatureSource source : values()) {
                        final Double x = getValue(source);
                        if (Double.isNaN(x)) {
                            continue;
                        }
                        sumSTDWeighted += params.getWeights().getWeight(source) * Math.pow(x - meanWeighted, 2);
                    }
                    // The divisor weightSum * (count - 1) / count reduces to count - 1 when every
                    // weight is 1, matching the unweighted sample formula below.
                    value = Math.sqrt(sumSTDWeighted / ((weightSum * (count - 1.)) / count));
                } else {
                    final double[] sumAndCount = calculateWindowSumAndCount();
                    final double windowSum = sumAndCount[0];
                    final double count = sumAndCount[1];
                    final double mean = windowSum / count;
                    double sumSTD = 0;
                    for (final FeatureSource source : values()) {
                        final Double x = getValue(source);
                        if (Double.isNaN(x)) {
                            continue;
                        }
                        sumSTD += Math.pow(x - mean, 2);
                    }
                    // Sample standard deviation over non-missing values; with a single value this
                    // is 0 / 0, so the result is NaN.
                    value = Math.sqrt(sumSTD / (count - 1.));
                }
                break;
            }
            case ZSCORE: {
                final double[] sumAndCount = calculateWindowSumAndCount();
                final double windowSum = sumAndCount[0];
                final double count = sumAndCount[1];
                final double mean = windowSum / count;
                double std = 0;
                for (final FeatureSource source : values()) {
                    final Double x = getValue(source);
                    if (Double.isNaN(x)) {
                        continue;
                    }
                    std += Math.pow(x - mean, 2);
                }
                // Unlike STD, this divides by count, giving the population deviation; for window
                // 1, 2, 3 it is sqrt(2/3) ≈ 0.816, so a last value of 3 scores (3 - 2) / 0.816 ≈
                // 1.22.
                std = Math.sqrt(std / count);
                value = getLast().getFirstDouble();
                value -= mean;
                // A flat window whose latest value equals its mean scores 0 instead of 0 / 0.
                if (Math.abs(value) < EPS && std < EPS) {
                    value = 0.;
                    break;
                }
                // Reached only when the numerator is not near zero, so a zero spread cannot give a
                // finite score.
                if (std == 0.) {
                    value = Double.NaN;
                    break;
                }
                value /= std;
                break;
            }
            default:
                throw new UnsupportedOperationException("Unsupported [" + params.getExecution() + "] execution");
        }

        // Math.log turns a negative result into NaN and zero into negative infinity.
        if (params.isLogTransform()) {
            value = Math.log(value);
        }
        return value;
    }

    /**
     * True when the window is empty or every row's first value is NaN.
     */
    private boolean isWindowEmpty() {
        for (final FeatureSource source : values()) {
            final Double x = getValue(source);
            if (!Double.isNaN(x)) {
                return false;
            }
        }
        return true;
    }

    private double[] calculateWindowSumAndCount() {
        double sum = 0;
        int i = 0;
        for (final FeatureSource source : values()) {
            final Double e = getValue(source);
            if (Double.isNaN(e)) {
                continue;
            }
            sum += e;
            i++;
        }
        return new double[]{sum, i};
    }

    /**
     * Rows with NaN values add neither to the weighted sum nor to the weight total, so their
     * weights do not dilute the mean.
     */
    private double[] calculateWeightedWindowSumAndWeightAndCount(final NumericExecutionParams params) {
        double weightedSum = 0;
        double sumOfWeighs = 0;
        int i = 0;
        for (final FeatureSource source : values()) {
            final Double e = getValue(source);
            if (Double.isNaN(e)) {
                continue;
            }
            final Double weight = params.getWeights().getWeight(source);
            weightedSum += e * weight;
            sumOfWeighs += weight;
            i++;
        }
        return new double[] {weightedSum, sumOfWeighs, i};
    }

    @Override
    public String toString() {
        // Prints each row's first value in window order, NaN included, rather than the row
        // objects.
        final StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(getValue(get(i)));
        }
        sb.append("]");
        return sb.toString();
    }
}
