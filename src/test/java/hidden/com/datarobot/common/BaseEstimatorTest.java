/*
 * Tests BaseEstimator through TwoClasses, whose two fitted probabilities come from d[0]. The tests
 * cover reading the serial id and the multiclass block, margins that put back the class missing
 * from the fit, the lazy batch forms of predict, and BaseTransformer's batch transform. The read
 * helper writes a stream with three classes, two of them fitted, and class 1 missing.
 */
package hidden.com.datarobot.common;

import hidden.com.datarobot.common.iterable.Enumerable;
import hidden.com.datarobot.common.iterable.IEnumerable;
import org.junit.jupiter.api.Test;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class BaseEstimatorTest {

    /** Two fitted classes: d[0] and 1 - d[0]; a negative d[0] fails. */
    static class TwoClasses extends BaseEstimator {
        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            // The stream that read builds holds only this id and the multiclass block, so this
            // call consumes all of it; an id other than 5 throws InvalidClassException unless test
            // mode is on.
            validatedSerialVersionUID(5L, dis);
        }

        @Override
        public double predict(BaseDataStructure in) throws Exception {
            if (in.d.get(0) < 0) {
                throw new Exception("negative");
            }
            return in.d.get(0);
        }

        @Override
        public double[] predict_multi(BaseDataStructure in) {
            // Puts a zero at each missing class index, so the two fitted values become three
            // outputs.
            return handle_missclass_output(missing_classes_idx, new double[]{in.d.get(0), 1 - in.d.get(0)});
        }
    }

    static TwoClasses read(long id, boolean multiclass, boolean fitSkipped) throws Exception {
        TwoClasses estimator = new TwoClasses();
        estimator.readParameters(Streams.of(out -> {
            out.writeLong(id);
            out.writeBoolean(multiclass);
            if (multiclass) {
                out.writeBoolean(fitSkipped);
                out.writeInt(3);        // class_count
                out.writeInt(2);        // num_fit_classes
                out.writeInt(1);        // missing class count, then the indices
                out.writeInt(1);
            }
        }));
        return estimator;
    }

    /**
     * Walking the enumerable is what runs the batch forms, so their failures surface here.
     */
    static <T> List<T> list(IEnumerable<T> items) {
        List<T> result = new ArrayList<>();
        items.forEach(result::add);
        return result;
    }

    @Test
    void readsMulticlassBlockAndPredictsMargins() throws Exception {
        TwoClasses estimator = read(5L, true, false);
        // The margin a missing class gets when the second argument is true.
        double low = VertexHelper.logit(1e-15);
        // With 0.75 the probabilities are 0.75, 0 and 0.25, whose log-odds are log 3, minus
        // infinity for the missing class, and log(1/3).
        assertArrayEquals(new double[]{Math.log(3), Double.NEGATIVE_INFINITY, Math.log(1 / 3d)},
                estimator.predict_margin_multi(Streams.row(0.75), false), 1e-12);
        assertArrayEquals(new double[]{Math.log(3), low, Math.log(1 / 3d)},
                estimator.predict_margin_multi(Streams.row(0.75), true), 1e-12);

        TwoClasses skipped = read(5L, true, true);
        // When fit was skipped the row's 0.2 is not used: the first class takes the margin -low
        // and the other two take low.
        assertArrayEquals(new double[]{-low, low, low}, skipped.predict_margin_multi(Streams.row(0.2), true), 1e-2);

        IEnumerable<BaseDataStructure> rows = Enumerable.from(List.of(Streams.row(0.1), Streams.row(0.5)));
        // predict and predict_proba both give d[0] for each row, in input order.
        assertEquals(List.of(0.1, 0.5), list(estimator.predict(rows)));
        assertEquals(List.of(0.1, 0.5), list(estimator.predict_proba(rows)));
        List<double[]> margins = list(estimator.predict_margin_multi(rows, false));
        // The row 0.5 gives 0.5 and 0.5, so log-odds 0 on both sides of the missing class.
        assertArrayEquals(new double[]{0, Double.NEGATIVE_INFINITY, 0}, margins.get(1), 1e-12);
        // Each multiclass prediction has class_count = 3 entries.
        assertEquals(3, list(estimator.predict_multi(rows)).get(0).length);

        assertThrows(InvalidClassException.class, () -> read(6L, false, false));
        // In test mode the mismatched id is accepted, and a stream without the multiclass block
        // leaves is_multiclass false; finally restores normal mode for later tests.
        AbstractDRTask.isTest();
        try {
            assertFalse(read(6L, false, false).is_multiclass);
        } finally {
            AbstractDRTask.isNotTest();
        }
    }

    @Test
    void batchFormsFailWhenWalkedAndTransformerFillsOneOutputPerRow() throws Exception {
        IEnumerable<Double> predictions = new TwoClasses().predict(Enumerable.from(List.of(Streams.row(-1))));
        // The negative row fails only when the result is walked, and the failure arrives wrapped
        // in a RuntimeException.
        assertThrows(RuntimeException.class, () -> list(predictions));

        BaseTransformer copier = new BaseTransformer() {
            @Override
            public void readParameters(DRDataInputStream stream) {
            }

            @Override
            public void transform(BaseDataStructure in, BaseDataStructure out) throws Exception {
                if (in.d.get(0) < 0) {
                    throw new Exception("negative");
                }
                out.copy(in);
            }
        };
        // The supplier gives each input row its own output object.
        List<BaseDataStructure> outputs = list(copier.transform(
                Enumerable.from(List.of(Streams.row(1), Streams.row(2))), BaseDataStructure::new));
        assertNotSame(outputs.get(0), outputs.get(1));
        assertEquals(2.0, outputs.get(1).d.get(0));
        Exception failure = assertThrows(RuntimeException.class, () -> list(copier.transform(
                Enumerable.from(List.of(Streams.row(-1))), BaseDataStructure::new)));
        // The checked exception thrown by transform is kept as the cause.
        assertEquals("negative", failure.getCause().getMessage());
    }
}
