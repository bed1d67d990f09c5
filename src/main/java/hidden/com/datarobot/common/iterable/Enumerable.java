package hidden.com.datarobot.common.iterable;

import java.util.Iterator;
import java.util.function.Function;

/**
 * An IEnumerable over any Iterable, such as a List.
 */
public class Enumerable<T> implements IEnumerable<T> {

    private final Iterable<T> source;

    private Enumerable(Iterable<T> source) {
        this.source = source;
    }

    /**
     * A view of the items, not a copy: later changes to them show.
     */
    public static <T> IEnumerable<T> from(Iterable<T> items) {
        return new Enumerable<>(items);
    }

    @Override
    public Iterator<T> iterator() {
        return source.iterator();
    }

    @Override
    public <R> IEnumerable<R> map(Function<? super T, ? extends R> f) {
        return new Enumerable<R>(() -> new Iterator<R>() {
            private final Iterator<T> items = source.iterator();

            @Override
            public boolean hasNext() {
                return items.hasNext();
            }

            @Override
            public R next() {
                return f.apply(items.next());
            }
        });
    }
}
