/*
 * Checks how BaseDataStructure copies and clears its numeric array d, for dense and for sparse
 * storage, and how the per-name fillings that DataStructureMetaInfo builds write numeric, scale,
 * string and missing features into a row.
 */
package hidden.com.datarobot.common;

import hidden.com.datarobot.drmatrix.DoubleArray;
import hidden.com.datarobot.drmatrix.SparseDoubleArray;
import hidden.com.datarobot.fear.feature.DataStructureMetaInfo;
import hidden.com.datarobot.fear.feature.MissingFeature;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.feature.StringFeature;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class BaseDataStructureTest {

    @Test
    void copiesAreDeepAndClearKeepsTheArrayKind() {
        BaseDataStructure dense = Streams.row(1, 2);
        BaseDataStructure sparse = new BaseDataStructure();
        // A sparse 1 x 3 array with only index 2 set, so index 1 reads 0 until the loop writes
        // into it.
        sparse.d = new SparseDoubleArray(1, 3);
        sparse.d.set(2, 4);
        for (BaseDataStructure row : new BaseDataStructure[]{dense, sparse}) {
            BaseDataStructure copy = new BaseDataStructure(row);
            assertEquals(row.d.getClass(), copy.d.getClass());
            assertEquals(row.d.size(), copy.d.size());
            copy.copy(row);
            double copied = copy.d.get(1);
            // Writing 9 into the source after the copy must leave the copied value, which shows
            // that copy does not share the array with its source.
            row.d.set(1, 9);
            assertEquals(copied, copy.d.get(1));
            DoubleArray before = row.d;
            row.clear();
            assertEquals(0.0, row.d.get(1));
            // Clear zeroes a dense array in place but gives a sparse row a new array object, so
            // the array is sparse exactly when the reference has changed.
            assertEquals(row.d.isSparse(), before != row.d);
        }
    }

    @Test
    void outputFillingsWriteSlotsAndScale() {
        DataStructureMetaInfo info = new DataStructureMetaInfo();
        info.doubleFeatureNames = new String[]{"a", "scale"};
        info.stringFeatureNames = new String[]{"b", "c"};
        info.targetScaleFeature = "scale";
        BaseDataStructure row = Streams.row(0, 0);
        row.s = new String[2];

        // Fillings are keyed by feature name; the one for targetScaleFeature also sets row.scale,
        // and a MissingFeature in a string slot leaves an empty string.
        var fillings = info.getFeatureFillings();
        fillings.get("a").setUpBaseDataStructure(new NumericFeature("a", 1.5), row);
        fillings.get("scale").setUpBaseDataStructure(new NumericFeature("scale", 4), row);
        fillings.get("b").setUpBaseDataStructure(new StringFeature("b", "x"), row);
        fillings.get("c").setUpBaseDataStructure(new MissingFeature("c"), row);

        assertEquals(1.5, row.d.get(0));
        assertEquals(4.0, row.d.get(1));
        assertEquals(4.0, row.scale);
        assertArrayEquals(new String[]{"x", ""}, row.s);
    }
}
