/*
 * Gives a robust z-score for the latest window row: its distance from the window median divided by
 * a spread estimate built from the median absolute deviation, falling back to the mean absolute
 * deviation when that is near zero. A sorted skip list mirrors the window's non-missing first
 * values, kept in step through the added and removedFirst hooks, so the median and deviation
 * lookups can read values by rank. Only the ZSCORE2 execution is handled; any other raises
 * UnsupportedOperationException.
 */
package hidden.com.datarobot.fear.rolling.stats;

import hidden.com.datarobot.common.collection.SkipList;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;
import hidden.com.datarobot.fear.rolling.params.NumericExecutionParams;

import java.util.Set;

public class ProbabilisticStats extends RollingFeature {

    // Global Variables for ROBUST ZSCORE
    private static final double SQRT_PI_OVER_TWO = 1.2533141373155001;
    /**
     * Divisor that turns the median absolute deviation into the spread estimate when that
     * deviation is at least 0.01.
     */
    private static final double SCALE_MAD = 0.6744897501960817;

    /**
     * Absolute and relative tolerances for isClose; comparing against 0 leaves only ATOL, so a
     * difference within 1e-8 counts as zero.
     */
    private static final double ATOL = 1e-08;
    private static final double RTOL = 1e-05;

    /**
     * Sorted values of the non-missing first features currently in the window; its size can be
     * smaller than the window's.
     */
    private final SkipList skipList;
    private final int expectedWindowSize;

    public ProbabilisticStats(final String parentFeatureName, final int expectedWindowSize) {
        setAggregates(parentFeatureName);
        this.expectedWindowSize = expectedWindowSize;
        this.skipList = new SkipList(expectedWindowSize);
    }

    @Override
    public void added(final FeatureSource source) {
        // Missing rows never enter the skip list, and removedFirst skips them by the same test, so
        // additions and removals stay matched.
        if (skipList == null || source.getFirst().isMissingValue()) {
            return;
        }
        skipList.add(source.getFirstDouble());
    }

    @Override
    public void removedFirst(final FeatureSource source) {
        if (skipList == null || source.getFirst().isMissingValue()) {
            return;
        }
        // Removes by value, so with duplicates any equal entry may go, which leaves the sorted
        // contents the same.
        skipList.remove(source.getFirstDouble());
    }

    @Override
    public Feature execute(final ExecutionParams params, final FeatureSource features, final Set<Long> outputMask) {
        return new NumericFeature(params.getFeatureName(), calculate((NumericExecutionParams) params, outputMask));
    }

    @Override
    public RollingBasedFeature copy() {
        // A fresh instance with an empty window and skip list; only the parent name and size hint
        // carry over.
        return new ProbabilisticStats(getAggregates()[0], expectedWindowSize);
    }

    private double calculate(final NumericExecutionParams params, final Set<Long> outputMask) {
        final double res;
        switch (params.getExecution()) {
            case ZSCORE2:
                res = computeRobustZScore(params, outputMask);
                break;

            default:
                throw new UnsupportedOperationException(
                        "Unsupported execution [" + params.getExecution() + "].");
        }
        return res;
    }

    /**
     *  Robust z-score of the most recent value, based on the window median and an approximate standard deviation.
     */
    private double computeRobustZScore(final NumericExecutionParams params, final Set<Long> outputMask) {
        // Guards the median and spread lookups, which need at least one non-missing value in the
        // skip list.
        if (isWindowEmpty()) {
            return Double.NaN;
        }

        final double mostRecent = getLast().getFirstDouble();
        final double approxStd = computeApproxStd();
        final double median = computeMedian();

        final double diff = mostRecent - median;
        double result = diff / approxStd;

        // A near-zero difference scores 0 even when the spread is also 0, while a zero spread with
        // a real difference gives infinity, which is reported as NaN.
        if (isClose(diff, 0.0)) {
            result = 0;
        } else if (Double.isInfinite(result)) {
            result = Double.NaN;
        }

        return result;
    }

    private boolean isClose(final double a, final double b) {
        return Math.abs(a - b) <= (ATOL + RTOL * Math.abs(b));
    }

    /**
     * Below 0.01 the median absolute deviation is too small to scale, so the mean absolute
     * deviation times SQRT_PI_OVER_TWO is used; for values 1, 1, 1, 1, 5 the median deviation is 0
     * and the mean deviation 1.28 gives about 1.60.
     */
    private double computeApproxStd() {
        double result = getMedianMedian();
        if (result < 1e-2) {
            result = getMeanOfMean() * SQRT_PI_OVER_TWO;
        } else {
            result /= SCALE_MAD;
        }
        return result;
    }

    private double computeMedian() {
        final int size = skipList.size();
        // Rank size / 2 is the middle for odd sizes; for even sizes the two ranks around it are
        // averaged, so 4 values use ranks 1 and 2.
        final int indexOfMedian = size / 2;
        final double median;
        if (size % 2 != 0) {
            median = skipList.get(indexOfMedian);
        } else {
            median = (skipList.get(indexOfMedian - 1) + skipList.get(indexOfMedian)) / 2.0;
        }
        return median;
    }


    /**
     * Mean of the absolute deviations of the non-missing window values from their mean.
     */
    public double getMeanOfMean() {
        // Two passes: the first finds the mean of the non-missing values, the second averages
        // their absolute distances from it.
        double res = 0;
        int winSize = 0; 

        for (final FeatureSource source : values()) {
            if (source.getFirst().isMissingValue()) {
                continue;
            }
            winSize++;
            res += source.getFirstDouble();
        }

        // there are no elements in the window, return nan
        if (winSize == 0){
            return Double.NaN;
        }

        res /= winSize;
        double val = 0.;

        for (final FeatureSource source : values()) {
            if (source.getFirst().isMissingValue()) {
                continue;
            }
            val += Math.abs(source.getFirstDouble() - res);

        }
        return val / winSize;
    }

    /**
     * Median absolute deviation from the median, read from the sorted skip list without building a
     * deviation list. Sizes up to four are solved directly: two values give half their gap, and
     * three give the smaller of the two gaps to the middle value, since the middle's own deviation
     * of 0 is the smallest.
     */
    public double getMedianMedian() {
        if (skipList.size() == 0) {
            return Double.NaN;
        }

        if (skipList.size() == 1) {
            return 0.;
        }

        if (skipList.size() == 2) {
            double res0 = skipList.get(0);
            double res1 = skipList.get(1);
            return (res1 - res0) / 2.0;
        }

        if (skipList.size() == 3) {
            double res0 = skipList.get(0);
            double res1 = skipList.get(1);
            double res2 = skipList.get(2);

            return Math.min(res1 - res0, res2 - res1);
        }

        if (skipList.size() == 4) {
            double res0 = skipList.get(0);
            double res1 = skipList.get(1);
            double res2 = skipList.get(2);
            double res3 = skipList.get(3);

            double res_temp = (res1 + res2) / 2.0;

            res0 = res_temp - res0;
            res1 = res_temp - res1;
            res3 = res3 - res_temp;

            // The two middle values share the smallest deviation, so the median deviation averages
            // that with the smaller of the two outer deviations.
            if (res0 <= res3) {
                return (res1 + res0) / 2.0;
            } else {
                return (res1 + res3) / 2.0;
            }
        }

        // Larger sizes walk outward from the middle like a merge, each step taking the smaller of
        // the next left and right deviations, until the pick at the median rank is reached.
        final int midpoint = skipList.size() / 2;

        if (skipList.size() % 2 == 1) {

            final double res = skipList.get(midpoint);
            int count = 0;
            int curr1 = midpoint - 1;
            int curr2 = midpoint + 1;

            double temp1 = res - skipList.get(curr1);
            double temp2 = skipList.get(curr2) - res;

            for (int i = 0; i < midpoint + 1; i++) {

                // The middle value's own deviation of 0 is the smallest, so the pick at count ==
                // midpoint is the median deviation; for 1, 2, 4, 7, 11 the picks are 2 then 3,
                // giving 3.
                count += 1;
                if (temp1 <= temp2) {

                    if (count == midpoint) {
                        return temp1;
                    } else {
                        curr1 -= 1;
                        temp1 = res - skipList.get(curr1);
                    }
                } else {

                    if (count == midpoint) {
                        return temp2;
                    } else {
                        curr2 += 1;
                        temp2 = skipList.get(curr2) - res;
                    }
                }
            }
        } else {

            // Both middle values lie the same distance from their average and fill the two
            // smallest places, so the first pick, counted as 2, is the third smallest, and the
            // picks counted midpoint - 1 and midpoint are averaged.
            final double res = (skipList.get(midpoint) + skipList.get(midpoint - 1)) / 2.0;
            int count = 1;
            int curr1 = midpoint - 2;
            int curr2 = midpoint + 1;

            double res_temp = 0;

            double temp1 = res - skipList.get(curr1);
            double temp2 = skipList.get(curr2) - res;

            for (int i = 0; i < midpoint + 1; i++) {

                count += 1;

                if (temp1 <= temp2) {

                    if (count == midpoint - 1) {
                        res_temp = temp1;
                    } else if (count == midpoint) {
                        return (res_temp + temp1) / 2.0;
                    }
                    curr1 -= 1;
                    temp1 = res - skipList.get(curr1);
                } else {

                    if (count == midpoint - 1) {
                        res_temp = temp2;
                    } else if (count == midpoint) {
                        return (res_temp + temp2) / 2.0;
                    }
                    curr2 += 1;
                    temp2 = skipList.get(curr2) - res;
                }
            }
        }
        return Double.NaN;
    }

    /**
     * Uses the same test as the skip-list hooks, so true here means the skip list is empty.
     */
    private boolean isWindowEmpty() {
        for (final FeatureSource source : values()) {
            if (!source.getFirst().isMissingValue()) {
                return false;
            }
        }
        return true;
    }

}
