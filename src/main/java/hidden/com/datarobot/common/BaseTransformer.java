/*
 * Base for transformers. The batch transform takes a fresh output row from the supplier for each
 * input row and fills it through the single-row transform declared by Transformer.
 */
package hidden.com.datarobot.common;

import hidden.com.datarobot.common.iterable.IEnumerable;

import java.util.function.Supplier;

public abstract class BaseTransformer extends AbstractDRTask implements Transformer {

    private static final long serialVersionUID = 1L;

    @Override
    public IEnumerable<BaseDataStructure> transform(IEnumerable<BaseDataStructure> in,
                                                    Supplier<BaseDataStructure> initializeOutput) throws Exception {
        return in.map(row -> {
            try {
                BaseDataStructure output = initializeOutput.get();
                transform(row, output);
                return output;
            } catch (Exception e) {
                // Failures are rethrown as RuntimeException with the original exception as the
                // cause.
                throw new RuntimeException("Something went wrong", e);
            }
        });
    }
}
