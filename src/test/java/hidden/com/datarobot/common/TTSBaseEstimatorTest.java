/*
 * Tests the row-based date index of TTSBaseEstimator. Timestamps are placed on a common grid that
 * grows with unseen timestamps unless told not to, and a copy made by Java serialization can still
 * set and use a grid. The NP helpers unique and digitize are checked on increasing, decreasing and
 * unordered bins.
 */
package hidden.com.datarobot.common;

import hidden.com.datarobot.common.numpy.NP;
import hidden.com.datarobot.common.util.DRArrayList;
import hidden.com.datarobot.common.util.DRList;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TTSBaseEstimatorTest {

    static class RowBased extends TTSBaseEstimator {
        @Override
        public void readParameters(DRDataInputStream stream) {
        }
    }

    static DRList<Long> longs(long... values) {
        DRList<Long> result = new DRArrayList<>();
        for (long value : values) {
            result.add(value);
        }
        return result;
    }

    @Test
    void rowIndexExtendsThreadGridAndDigitizes() {
        RowBased estimator = new RowBased();
        estimator.is_row_based = true;
        estimator.set_this_common_grid(longs(10, 20, 30));

        // 35 and 40 are new, so the grid grows to 10, 20, 30, 35, 40 and each timestamp gets its
        // position there: 20 is 1, 35 is 3 and 40 is 4.
        assertEquals(List.of(1L, 3L, 3L, 4L), estimator._get_date_index(longs(20, 35, 35, 40)));
        assertEquals(List.of(10L, 20L, 30L, 35L, 40L), estimator.this_common_grid());

        // With false the grid stays as it is, and each value takes the position it would be
        // inserted at: 50 past the end gives 5, and both 5 and 10 give 0.
        assertEquals(List.of(5L, 0L, 0L), estimator._get_date_index(longs(50, 5, 10), false));
        assertEquals(List.of(10L, 20L, 30L, 35L, 40L), estimator.this_common_grid());

        estimator.is_row_based = false;
        // Only row-based estimators accept timestamps here.
        assertThrows(IllegalArgumentException.class, () -> estimator._get_date_index(longs(20)));
    }

    @Test
    void deserializedEstimatorKeepsAThreadGrid() throws Exception {
        RowBased estimator = new RowBased();
        estimator.is_row_based = true;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(estimator);
        }
        RowBased copy = (RowBased) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        copy.set_this_common_grid(longs(10, 20));
        // The deserialized copy sets and indexes its own grid.
        assertEquals(List.of(0L, 1L), copy._get_date_index(longs(10, 20)));
    }

    @Test
    void numpyHelpersFollowNumpy() {
        assertEquals(List.of(1L, 3L), NP.unique(longs(3, 1, 3)));
        // Increasing bins: index i means bins[i-1] <= x < bins[i], so 10 goes to 1 and 30 to 3.
        assertEquals(List.of(0L, 1L, 2L, 3L), NP.digitize(longs(5, 10, 25, 30), longs(10, 20, 30)));
        // Decreasing bins count from the other end: 30 gives 0 and 5 gives 3.
        assertEquals(List.of(3L, 2L, 1L, 0L), NP.digitize(longs(5, 10, 25, 30), longs(30, 20, 10)));
        // Bins that are neither increasing nor decreasing are rejected.
        assertThrows(IllegalArgumentException.class, () -> NP.digitize(longs(5), longs(10, 30, 20)));
    }
}
