/*
 * Stores a numRows x numCols matrix as a sorted map from flat index to value. Only non-zero values
 * are held: get reads a missing index as 0, and set removes the index when given 0, so the map
 * never holds a zero.
 */
package hidden.com.datarobot.drmatrix;

import java.util.TreeMap;

/**
 * Keeps only the non-zero values, by index. Any index not held reads 0.
 */
public class SparseDoubleArray implements DoubleArray {
    private static final long serialVersionUID = 1L;

    private final int numRows;
    private final int numCols;
    private final TreeMap<Integer, Double> values = new TreeMap<>();

    public SparseDoubleArray(int numRows, int numCols) {
        this.numRows = numRows;
        this.numCols = numCols;
    }

    @Override
    public int size() {
        // Derived from the dimensions, not from the number of held entries, which can be fewer.
        return numRows * numCols;
    }

    @Override
    public double get(int index) {
        // Any index not held reads 0, including one outside 0 to size() - 1, since no bound is
        // checked.
        Double value = values.get(index);
        return value == null ? 0d : value;
    }

    /**
     * Setting 0 drops the index.
     */
    @Override
    public void set(int index, double value) {
        if (value == 0d) {
            values.remove(index);
        } else {
            values.put(index, value);
        }
    }

    @Override
    public DoubleArray copy() {
        SparseDoubleArray result = new SparseDoubleArray(numRows, numCols);
        // The entries go into the copy's own map, so later sets on either array leave the other
        // unchanged.
        result.values.putAll(values);
        return result;
    }

    @Override
    public void zero() {
        values.clear();
    }

    @Override
    public boolean isSparse() {
        return true;
    }

    @Override
    public int numRows() {
        return numRows;
    }

    @Override
    public int numCols() {
        return numCols;
    }

    /**
     * The held values as {index=value, ...}.
     */
    @Override
    public String toString() {
        return values.toString();
    }
}
