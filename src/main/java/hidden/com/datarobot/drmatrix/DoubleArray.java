package hidden.com.datarobot.drmatrix;

import java.io.Serializable;

/**
 * A numRows x numCols matrix of doubles addressed by one flat index, row after row. A row of a
 * BaseDataStructure is 1 x n.
 */
public interface DoubleArray extends Serializable {

    /**
     * numRows * numCols.
     */
    int size();

    double get(int index);

    void set(int index, double value);

    /**
     * A deep copy of the same kind.
     */
    DoubleArray copy();

    /**
     * Sets every value to 0 in place.
     */
    void zero();

    boolean isSparse();

    int numRows();

    int numCols();
}
