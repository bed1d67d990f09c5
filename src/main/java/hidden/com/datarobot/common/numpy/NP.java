package hidden.com.datarobot.common.numpy;

import hidden.com.datarobot.common.util.DRArrayList;
import hidden.com.datarobot.common.util.DRList;

import java.util.Collections;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * The numpy functions the estimators use, over lists. Each returns a new list and leaves its
 * arguments unchanged.
 */
public class NP {

    /**
     * x[mask(x)]: the items that pass, in their order.
     */
    public static <T> DRList<T> filter(DRList<T> x, Predicate<? super T> mask) {
        DRList<T> result = new DRArrayList<>();
        for (T item : x) {
            if (mask.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * numpy.unique: the distinct items, sorted ascending.
     */
    public static <T extends Comparable<? super T>> DRList<T> unique(DRList<T> x) {
        return new DRArrayList<>(new TreeSet<>(x));
    }

    /**
     * numpy.append: the items of x followed by those of values.
     */
    public static <T> DRList<T> append(DRList<T> x, DRList<T> values) {
        DRList<T> result = new DRArrayList<>(x);
        result.addAll(values);
        return result;
    }

    /**
     * numpy.digitize with right=False. For ascending bins, i is such that
     * bins[i-1] <= x < bins[i]: 0 below the first bin and bins.size() at or past the last. For
     * descending bins, bins[i-1] > x >= bins[i]. Bins that are neither throw
     * IllegalArgumentException.
     */
    public static <T extends Comparable<? super T>> DRList<Long> digitize(DRList<T> x, DRList<T> bins) {
        int monotonicity = monotonicity(bins);
        if (monotonicity == 0) {
            throw new IllegalArgumentException("bins must be monotonically increasing or decreasing");
        }
        DRList<T> sorted = bins;
        if (monotonicity < 0) {
            sorted = new DRArrayList<>(bins);
            Collections.reverse(sorted);
        }
        DRList<Long> result = new DRArrayList<>();
        for (T item : x) {
            long i = countNotGreater(sorted, item);
            result.add(monotonicity < 0 ? bins.size() - i : i);
        }
        return result;
    }

    /**
     * The number of leading items of the ascending list that are <= item (searchsorted, side
     * right).
     */
    private static <T extends Comparable<? super T>> long countNotGreater(DRList<T> sorted, T item) {
        int low = 0;
        int high = sorted.size();
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (sorted.get(middle).compareTo(item) <= 0) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        return low;
    }

    /**
     * 1 for non-decreasing (including empty and constant), -1 for non-increasing, 0 otherwise.
     */
    private static <T extends Comparable<? super T>> int monotonicity(DRList<T> bins) {
        boolean increasing = true;
        boolean decreasing = true;
        for (int i = 1; i < bins.size(); i++) {
            int c = bins.get(i).compareTo(bins.get(i - 1));
            increasing &= c >= 0;
            decreasing &= c <= 0;
        }
        return increasing ? 1 : (decreasing ? -1 : 0);
    }
}
