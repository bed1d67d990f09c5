/*
 * Keeps the non-NaN values of the rolling window in ascending order in an array, so minimum,
 * maximum and median can be read without scanning the window. added places each new value by
 * binary search and refreshes min and max from the two ends of the array. removedFirst deletes the
 * departing value the same way, while a NaN value only moves nanCount. The number of sorted values
 * is derived as size() minus nanCount, so the sorted prefix and the inherited window must stay in
 * step. execute wraps the result of calculate as a number or, for output type 'C', as text.
 */
package hidden.com.datarobot.fear.rolling.stats;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.feature.StringFeature;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;
import hidden.com.datarobot.fear.rolling.params.NumericExecutionParams;

import java.util.Arrays;
import java.util.Set;

public class SortedNumericStats extends RollingFeature {
    private static final long serialVersionUID = 1L;
    private final int size;
    /**
     * Ascending values occupy indices 0 to getWindowSize() - 1; later slots are spare capacity and
     * are not read as data.
     */
    private double[] window;
    /**
     * min and max mirror window[0] and the last sorted slot; they are NaN before any value arrives
     * and after the last non-NaN value leaves.
     */
    private double min = Double.NaN;
    private double max = Double.NaN;
    private int nanCount = 0; // NaN values are counted here and kept out of the sorted window

    public SortedNumericStats(String parent, int size) {
        window = new double[size * 2]; // double window size for calculating sorted window
        Arrays.fill(window, Double.NaN);
        setAggregates(parent);
        this.size = size;
    }

    @Override
    public void added(FeatureSource features) {
        double value = features.get(0).getDoubleValue();
        if (!Double.isNaN(value)) {
            // hi is treated as the last index once the value is placed: with three sorted values
            // already stored, hi is 3 and max is read from window[3].
            int hi = getWindowSize() - 1;
            // Grow before inserting when hi falls outside the array; doubling once is enough
            // because the prefix gains one slot per call.
            if (hi >= window.length) {
                windowDoubling();
            }
            binaryInsertToWindow(value, 0, hi);
            min = window[0];
            max = window[hi];
            
        } else {
            nanCount ++;
        }
    }

    @Override
    public void removedFirst(FeatureSource features) {
        double value = features.get(0).getDoubleValue();
        if (Double.isNaN(value)) {
            nanCount --;
        } else {
            min = Double.NaN;
            max = Double.NaN;
            int size = getWindowSize();
            // getWindowSize() is taken as the count after removal, so the range 0..size covers the
            // old last index; a value that is not found throws a RuntimeException.
            binaryRemoveFromWindow(value, 0, size);
            // When the last non-NaN value leaves, size is 0 and min and max stay NaN.
            if (size > 0) {
                min = window[0];
                max = window[size - 1];
            }
        }
    }

    @Override
    public Feature execute(ExecutionParams params, FeatureSource features, Set<Long> outputMask) {
        if (!(params instanceof NumericExecutionParams)) {
            throw new IllegalArgumentException("Illegal execution params");
        }
        NumericExecutionParams numericParams = (NumericExecutionParams) params;
        // Output type 'C' returns the statistic as text through Double.toString, so 3.5 becomes
        // "3.5"; any other type keeps the number.
        if (numericParams.getOutputType() == 'C') {
            return new StringFeature(params.getFeatureName(), Double.toString(calculate((NumericExecutionParams)params)));
        } else {
            return new NumericFeature(params.getFeatureName(), calculate((NumericExecutionParams) params));
        }
    }

    @Override
    public RollingBasedFeature copy() {
        // The copy gets the same parent and capacity but none of the stored values, nor min, max
        // or the NaN count.
        return new SortedNumericStats(getAggregates()[0], size);
    }
    
    private double calculate(NumericExecutionParams params) {
        // An empty window, including one that holds only NaNs, yields NaN for every statistic.
        if (getWindowSize() == 0) {
            return Double.NaN;
        }
        double value;
        switch (params.getExecution()) {
            case MIN:
            case MIN2:
                value = min;
                break;
            case MAX:
            case MAX2:
                value = max;
                break;
            case MEDIAN:
                int size = getWindowSize();
                // For [1, 3, 4, 5], size 4 gives index 2 and an even count, so the median is (3 +
                // 4) / 2 = 3.5; for [1, 3, 5] it is window[1] = 3.
                int indexOfMedian = size / 2;
                if (size % 2 != 0) {
                    value = window[indexOfMedian];
                } else {
                    value = (window[indexOfMedian - 1] + window[indexOfMedian]) / 2;
                }
                break;
            default:
                throw new UnsupportedOperationException("Unsupported [" + params.getExecution() + "] execution");
        }
        // The log is taken after the statistic is chosen, so a zero gives negative infinity and a
        // negative value gives NaN.
        if (params.isLogTransform()) {
            value = Math.log(value);
        }
        return value;
    }
    
    private int getWindowSize() {
        // NaNs are counted in size() but never stored in window, so they are subtracted to get the
        // sorted length.
        return size() - nanCount ;
    }
    
    /**
     * Recursive binary search over [lo, hi] that shifts the larger tail right by one and writes
     * value into the gap; an equal element found at mid gets the new value placed in front of it.
     */
    private void binaryInsertToWindow(double value, int lo, int hi) {
        if (lo >= hi) {
            // hi can drop to lo - 1, for example to -1 when 0 is inserted before [5], so the
            // larger bound is the landing slot.
            int pos = Math.max(hi, lo);

            // check for equality of element and cases in which the element is smaller.
            int size = getWindowSize() - 1;
            // size is the number of values stored before this one; if the landing slot holds a
            // smaller value, the new value goes after it. For [1, 3, 5] plus 4 the search ends at
            // pos 2, which holds 5 and is not smaller, so 5 moves to index 3 and 4 lands at 2.
            if (size > 0) {
            	if (pos < size) {
            		if (window[pos] < value) {
	            		pos++;
	            	}
            	}
            }
            // When pos equals the old count the value is appended and nothing shifts, as when 7 is
            // added to [1, 3, 5].
            if (pos != size) {
	            System.arraycopy(window, pos, window, pos + 1, size - pos);
            }
            window[pos] = value;
        } else {
            // While lo < hi, mid stays strictly below hi, so it always lands on a stored value.
            int mid = (hi - lo) / 2 + lo;
            if (window[mid] < value) {
                binaryInsertToWindow(value, mid + 1, hi);
            } else if (window[mid] > value) {
                binaryInsertToWindow(value, lo, mid - 1);
            } else {
                // An equal value is written at mid and the equal run moves right; the shift length
                // is the old count minus mid.
                System.arraycopy(window, mid, window, mid + 1, getWindowSize() - 1 - mid);
                window[mid] = value;
            }
        }
    }

    /**
     * Uses the same search as the insert; a match at mid, or an exact match under Double.compare
     * at the base case, is closed up by removeFromWindow, and otherwise a RuntimeException reports
     * the missing value.
     */
    private void binaryRemoveFromWindow(double value, int lo, int hi) {
        if (lo >= hi) {
            int pos = Math.max(hi, lo);
            if (Double.compare(window[pos], value) == 0) {
                removeFromWindow(pos);
            } else {
                throw new RuntimeException(String.format("The removable value [%f] does not exist in the window", value));
            }
        } else {
            int mid = (hi - lo) / 2 + lo;
            if (window[mid] < value) {
                binaryRemoveFromWindow(value, mid + 1, hi);
            } else if (window[mid] > value) {
                binaryRemoveFromWindow(value, lo, mid - 1);
            } else {
                removeFromWindow(mid);
            }
            
        }
    }

    private void removeFromWindow(int pos) {
        // newSize is the count after removal and also the old last index, so the tail pos +
        // 1..newSize moves down one place.
        int newSize = getWindowSize();
		if (pos != newSize) {
	        System.arraycopy(window, pos + 1, window, pos, newSize - pos );
		}
		
		// Mark last element that once was min/max/part of window as NaN
		window[newSize] = Double.NaN;
	}

	private void windowDoubling() {
        // Copies the whole array into one twice as long; slots beyond the copy start at 0.0 and
        // lie outside the sorted prefix.
        double[] newWindow = new double[window.length * 2];
        System.arraycopy(window, 0, newWindow, 0, window.length);
        this.window = newWindow;
    }

    @Override
    public String toString() {
        return "SortedNumericStats{" +
                "source=" + Arrays.toString(getAggregates()) +
                ", window=" + Arrays.toString(window) +
                ", values=" + values() +
                ", size=" + size +
                ", min=" + min +
                ", max=" + max +
                ", nanCount=" + nanCount +
                '}';
    }
}
