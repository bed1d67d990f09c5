/*
 * Declares transform in two forms: a single-row form that writes into a caller-supplied out
 * structure, and a batch form over an IEnumerable that takes a Supplier of output structures.
 */
package hidden.com.datarobot.common;

import hidden.com.datarobot.common.iterable.IEnumerable;

import java.util.function.Supplier;

public interface Transformer {
    void transform(BaseDataStructure in, BaseDataStructure out) throws Exception;
    IEnumerable<BaseDataStructure> transform(IEnumerable<BaseDataStructure> in, Supplier<BaseDataStructure> out) throws Exception;
}
