package hidden.com.datarobot.common.iterable;

import java.util.function.Function;

/**
 * A sequence of rows or results that can be walked again and again.
 */
public interface IEnumerable<T> extends Iterable<T> {

    /**
     * The sequence of f applied to each item. Nothing is applied until the result is walked, and
     * each walk applies f again.
     */
    <R> IEnumerable<R> map(Function<? super T, ? extends R> f);
}
