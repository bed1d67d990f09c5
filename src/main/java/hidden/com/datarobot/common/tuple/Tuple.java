/*
 * Holds two values, either of which may be null, and compares them by value: equals and hashCode
 * both go through Objects, so tuples with equal items hash alike and work as map or set keys.
 */
package hidden.com.datarobot.common.tuple;

import java.io.Serializable;
import java.util.Objects;

/**
 * An immutable pair. Two tuples are equal when both items are equal.
 */
public class Tuple<A, B> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final A firstItem;
    private final B secondItem;

    public Tuple(A firstItem, B secondItem) {
        this.firstItem = firstItem;
        this.secondItem = secondItem;
    }

    public A getFirstItem() {
        return firstItem;
    }

    public B getSecondItem() {
        return secondItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain Tuple.
        if (o == null || getClass() != o.getClass()) return false;
        Tuple<?, ?> other = (Tuple<?, ?>) o;
        return Objects.equals(firstItem, other.firstItem) && Objects.equals(secondItem, other.secondItem);
    }

    @Override
    public int hashCode() {
        return Objects.hash(firstItem, secondItem);
    }

    @Override
    public String toString() {
        return "(" + firstItem + ", " + secondItem + ")";
    }
}
