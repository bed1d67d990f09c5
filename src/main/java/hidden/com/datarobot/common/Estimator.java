package hidden.com.datarobot.common;

import hidden.com.datarobot.common.iterable.IEnumerable;

/**
 * Each single-row method has a batch twin over IEnumerable. The *_multi forms return one array per
 * row, and clipped_logit is passed through unchanged.
 */
public interface Estimator {
    double predict(BaseDataStructure in) throws Exception;
    double predict_proba(BaseDataStructure in) throws Exception;
    double[] predict_multi(BaseDataStructure in) throws Exception;

    double predict_margin(BaseDataStructure in) throws Exception;
    double[] predict_margin_multi(BaseDataStructure in, boolean clipped_logit) throws Exception;

    IEnumerable<Double> predict(IEnumerable<BaseDataStructure> in) throws Exception;
    IEnumerable<Double> predict_proba(IEnumerable<BaseDataStructure> in) throws Exception;
    IEnumerable<double[]> predict_multi(IEnumerable<BaseDataStructure> in) throws Exception;

    IEnumerable<Double> predict_margin(IEnumerable<BaseDataStructure> in) throws Exception;
    IEnumerable<double[]> predict_margin_multi(IEnumerable<BaseDataStructure> in, boolean clipped_logit) throws Exception;
}
