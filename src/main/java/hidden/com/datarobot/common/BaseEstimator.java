/*
 * Base for estimators. Subclasses supply single-row predict, and this class builds the margin,
 * probability, multiclass and batch variants on it. For multiclass models the parameter stream
 * also records which classes were absent at fit time; those come back as zero-score slots in the
 * output. When fitting was skipped, a fixed score takes the place of the model. Batch methods map
 * each row through the matching single-row method.
 */
package hidden.com.datarobot.common;

import hidden.com.datarobot.common.iterable.IEnumerable;

import java.io.DataInputStream;

public abstract class BaseEstimator extends AbstractDRTask implements Estimator {

    public boolean is_multiclass;
    public boolean fit_skipped;
    /**
     * Set only by readMissingClasses, which runs when the stream marks the model as multiclass.
     */
    protected int class_count;
    protected int num_fit_classes;
    protected int[] missing_classes_idx;

    protected BaseEstimator() {
        // nothing to do
    }

    @Override
    public abstract double predict(BaseDataStructure in) throws Exception;

    /**
     * By default the margin and the probability are the plain prediction; subclasses override
     * these where they differ.
     */
    @Override
    public double predict_margin(BaseDataStructure in) throws Exception {
        return predict(in);
    }

    @Override
    public double predict_proba(BaseDataStructure in) throws Exception {
        return predict(in);
    }

    /**
     * Reads in order the version number, the multiclass flag and, for multiclass models only, the
     * missing-class block. In that case the stream must be a DRDataInputStream or the cast fails.
     */
    @Override
    public void validatedSerialVersionUID(long serialVersionUID,
                                          DataInputStream dis) throws Exception {
        super.validatedSerialVersionUID(serialVersionUID, dis);
        this.is_multiclass = dis.readBoolean();
        if (this.is_multiclass) {
            readMissingClasses((DRDataInputStream)dis);
        }
    }

    @Override
    public double[] predict_multi(BaseDataStructure in) throws Exception {
        return new double[]{predict(in)};
    }

    /**
     * Gives the first fitted class 1 and the rest 0, then inserts the missing classes. With two
     * fitted classes and missing index 1 the result is [1, 0, 0].
     */
    public double[] predict_fit_skipped(BaseDataStructure in) {
        double[] scores = new double[num_fit_classes];
        scores[0] = 1d;
        return handle_missclass_output(missing_classes_idx, scores);
    }

    @Override
    public double[] predict_margin_multi(BaseDataStructure in, boolean clipped_logit) throws Exception {
        double[] scores;
        if (this.fit_skipped) {
            scores = predict_fit_skipped(in);
        } else {
            scores = predict_multi(in);
        }

        // Each score is replaced in place by VertexHelper.logit, or by clipped_logit when
        // clipped_logit is true.
        for (int i = 0; i < scores.length; ++i) {
            if (clipped_logit) {
                scores[i] = VertexHelper.clipped_logit(scores[i]);
            } else {
                scores[i] = VertexHelper.logit(scores[i]);
            }
        }
        return scores;
    }

    @Override
    public IEnumerable<Double> predict(IEnumerable<BaseDataStructure> in) throws Exception {
        // Rows are mapped one by one. A checked exception from a row surfaces as a
        // RuntimeException, because the lambda cannot throw it.
        return in.map(row -> {
            try {
                return predict(row);
            } catch (Exception e) {
                throw new RuntimeException("Something went wrong");
            }
        });
    }

    @Override
    public IEnumerable<Double> predict_proba(IEnumerable<BaseDataStructure> in) throws Exception {
        return in.map(row -> {
            try {
                return predict_proba(row);
            } catch (Exception e) {
                throw new RuntimeException("Something went wrong");
            }
        });
    }

    @Override
    public IEnumerable<double[]> predict_multi(IEnumerable<BaseDataStructure> in) throws Exception {
        return in.map(row -> {
            try {
                return predict_multi(row);
            } catch (Exception e) {
                throw new RuntimeException("Something went wrong");
            }
        });
    }

    @Override
    public IEnumerable<Double> predict_margin(IEnumerable<BaseDataStructure> in) throws Exception {
        return in.map(row -> {
            try {
                return predict_margin(row);
            } catch (Exception e) {
                throw new RuntimeException("Something went wrong");
            }
        });
    }

    @Override
    public IEnumerable<double[]> predict_margin_multi(IEnumerable<BaseDataStructure> in, boolean clipped_logit) {
        return in.map(row -> {
            try {
                return predict_margin_multi(row , clipped_logit);
            } catch (Exception e) {
                throw new RuntimeException("Something went wrong");
            }
        });
    }

    /**
     * Puts zeros at the missing indices and the model's scores, in order, everywhere else. With
     * proba_out [0.7, 0.3] and missing [1]: i=0 takes 0.7, i=1 is skipped and stays 0, and i=2
     * takes 0.3, giving [0.7, 0, 0.3]. Indices must be ascending and below the output length,
     * since each is matched once in turn. A null or empty index array returns proba_out itself.
     */
    protected double[] handle_missclass_output(int[] missclass_idx, double[] proba_out) {
        if (missclass_idx == null || missclass_idx.length == 0) {
            return proba_out;
        }
        double[] proba = new double[proba_out.length + missclass_idx.length];
        int missing_idx = 0;
        int score_idx = 0;
        for (int i = 0; i < proba.length; ++i) {
            if (missing_idx < missclass_idx.length && missclass_idx[missing_idx] == i) {
                ++missing_idx;
            } else {
                proba[i] = proba_out[score_idx];
                ++score_idx;
            }
        }
        return proba;
    }

    /**
     * Field order in the stream: fit-skipped flag, class count, fitted class count, missing count,
     * then that many indices.
     */
    private void readMissingClasses(DRDataInputStream dis) throws Exception {
        this.fit_skipped = dis.readBoolean();
        this.class_count = dis.readInt();
        this.num_fit_classes = dis.readInt();
        int missing_classes_n = dis.readInt();
        this.missing_classes_idx = VertexHelper.readIntArray(dis, missing_classes_n);
    }
}
