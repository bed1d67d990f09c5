/*
 * Checks ProbabilisticStats against a plain recomputation of a median-and-MAD z-score over a
 * sliding window of 20 values. Seeded random values are added one at a time, the oldest is removed
 * once the window passes 20, and the newest value's ZSCORE2 score is compared at each step.
 */
package hidden.com.datarobot.fear.rolling.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.rolling.Execution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

class ProbabilisticStatsTest {

    /**
     * Takes an already sorted array: returns the middle element for odd length, or the mean of the
     * two middle ones for even length.
     */
    private static double median(double[] sorted) {
        int n = sorted.length;
        return n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2;
    }

    /**
     * A sliding window of 20 (with repeated values and missing ones) scores its newest value as
     * the median and the MAD over the kept values say.
     */
    @Test
    void scoresTheNewestValueOfASlidingWindow() {
        ProbabilisticStats stats = new ProbabilisticStats("y", 20);
        List<Double> window = new ArrayList<>();
        Random random = new Random(3);
        for (int i = 0; i < 300; i++) {
            // About one value in ten is NaN, and the rest are integers 0 to 39, so repeats are
            // common.
            double value = random.nextInt(10) == 0 ? Double.NaN : random.nextInt(40);
            FeatureSource source = new FeatureSource(null, null, null, 0);
            source.add("y", new NumericFeature("y", value));
            stats.add(source);
            window.add(value);
            if (window.size() > 20) {
                stats.removeFirst();
                window.remove(0);
            }
            double[] kept = window.stream().filter(v -> !Double.isNaN(v)).mapToDouble(v -> v).sorted().toArray();
            double center = median(kept);
            double mad = median(Arrays.stream(kept).map(v -> Math.abs(v - center)).sorted().toArray());
            double mean = Arrays.stream(kept).average().orElse(Double.NaN);
            // A MAD under 1e-2 falls back to the scaled mean absolute deviation from the mean.
            double std = mad < 1e-2 ? Arrays.stream(kept).map(v -> Math.abs(v - mean)).average().orElse(Double.NaN)
                    * 1.2533141373155001 : mad / 0.6744897501960817;
            // For kept values 1, 2, 3 with newest value 3: the median is 2, the MAD is 1 and std =
            // 1 / 0.6744897501960817, so the score is about 0.6745. A value within 1e-8 of the
            // median scores 0.
            double expected = Double.isNaN(value) ? Double.NaN : Math.abs(value - center) <= 1e-8 ? 0 : (value - center) / std;
            double actual = stats.execute(Execution.ZSCORE2.asNumericParams("z"), source, null).getDoubleValue();
            assertEquals(expected, actual, 1e-9, "step " + i + " window " + window);
        }
    }
}
