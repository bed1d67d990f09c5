/*
 * Declares the three operations a modeler runs: predict, predict_margin and transform. Each has a
 * single-row form that writes into a caller-supplied out structure. Each also has a batch form
 * over an IEnumerable, which takes a Supplier of output structures and returns its results as an
 * IEnumerable.
 */
package hidden.com.datarobot.common;

import hidden.com.datarobot.common.iterable.IEnumerable;

import java.util.function.Supplier;

public interface Modeler {
    void predict(BaseDataStructure in, BaseDataStructure out) throws Exception;
    void predict_margin(BaseDataStructure in, BaseDataStructure out) throws Exception;
    void transform(BaseDataStructure in, BaseDataStructure out) throws Exception;

    IEnumerable<BaseDataStructure> predict(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> out) throws Exception;
    IEnumerable<BaseDataStructure> predict_margin(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> out) throws Exception;
    IEnumerable<BaseDataStructure> transform(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> out) throws Exception;
}
