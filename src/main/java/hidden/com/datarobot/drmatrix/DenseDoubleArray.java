/*
 * Stores a numRows x numCols matrix in one flat double array of length numRows * numCols, row
 * after row, so get and set are direct array accesses and size is the array length.
 */
package hidden.com.datarobot.drmatrix;

import java.util.Arrays;

/**
 * Keeps every value in one array. A new array holds zeros.
 */
public class DenseDoubleArray implements DoubleArray {
    private static final long serialVersionUID = 1L;

    private final int numRows;
    private final int numCols;
    private final double[] values;

    public DenseDoubleArray(int numRows, int numCols) {
        this.numRows = numRows;
        this.numCols = numCols;
        // The product is taken in int, so numRows * numCols must be non-negative and fit in an
        // int.
        this.values = new double[numRows * numCols];
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public double get(int index) {
        // An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException; rows and columns
        // are not checked apart from that flat bound.
        return values[index];
    }

    @Override
    public void set(int index, double value) {
        values[index] = value;
    }

    @Override
    public DoubleArray copy() {
        DenseDoubleArray result = new DenseDoubleArray(numRows, numCols);
        // The new instance starts zeroed, and every value is then copied, giving its own array
        // with the same contents.
        System.arraycopy(values, 0, result.values, 0, values.length);
        return result;
    }

    @Override
    public void zero() {
        Arrays.fill(values, 0d);
    }

    @Override
    public boolean isSparse() {
        return false;
    }

    @Override
    public int numRows() {
        return numRows;
    }

    @Override
    public int numCols() {
        return numCols;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
