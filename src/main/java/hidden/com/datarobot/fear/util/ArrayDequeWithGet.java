/*
 * Implements a growable circular array queue. head is the array slot of position 0 and size counts
 * the elements, so position i lives in slot (head + i) modulo the array length. offer writes at
 * the tail and doubles the array when it is full, while poll clears the head slot and advances
 * head. get, getLast and both iterators all read through that same index formula.
 */
package hidden.com.datarobot.fear.util;

import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Array deque that also reads elements by position, 0 being the head. Elements are added at the
 * tail and removed at the head; null elements are not allowed.
 */
public class ArrayDequeWithGet<E> extends AbstractQueue<E> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts with 16 slots; the length only grows and never shrinks after polls.
     */
    private Object[] elements = new Object[16];
    private int head = 0;
    private int size = 0;
    /**
     * Counts structural changes so iterators can detect them; because it is transient, it restarts
     * at 0 after deserialization.
     */
    private transient int modCount = 0;

    @Override
    public boolean offer(E e) {
        if (e == null) {
            throw new NullPointerException();
        }
        // When the array is full, the elements are copied into one twice as long, in position
        // order. With 16 slots and head 14, old slots 14, 15 and 0..13 land in 0..15, head becomes
        // 0, and the new element goes to slot 16.
        if (size == elements.length) {
            Object[] grown = new Object[elements.length * 2];
            for (int i = 0; i < size; i++) {
                grown[i] = elements[(head + i) % elements.length];
            }
            elements = grown;
            head = 0;
        }
        elements[(head + size) % elements.length] = e;
        size++;
        modCount++;
        return true;
    }

    @Override
    public E poll() {
        if (size == 0) {
            return null;
        }
        E first = get(0);
        // Clears the slot so the removed element is no longer held; with 16 slots, head 15 wraps
        // to 0.
        elements[head] = null;
        head = (head + 1) % elements.length;
        size--;
        modCount++;
        return first;
    }

    @Override
    public E peek() {
        return size == 0 ? null : get(0);
    }

    public E removeFirst() {
        // AbstractQueue.remove calls poll and throws NoSuchElementException on an empty deque
        // instead of returning null; element does the same for getFirst.
        return remove();
    }

    public E getFirst() {
        return element();
    }

    public E getLast() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        return get(size - 1);
    }

    @SuppressWarnings("unchecked")
    public E get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index [" + index + "] of size [" + size + "]");
        }
        // Position is relative to head: with 16 slots, head 14 and index 3, the element is in slot
        // 1.
        return (E) elements[(head + index) % elements.length];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Iterator<E> iterator() {
        // The walker does not override remove, so Iterator.remove throws
        // UnsupportedOperationException; elements leave only through poll.
        return new Walker(true);
    }

    public Iterator<E> descendingIterator() {
        return new Walker(false);
    }

    /**
     * Walks from the head (or the tail) without removing; a change of the deque during the walk
     * throws ConcurrentModificationException.
     */
    private class Walker implements Iterator<E> {
        private final boolean ascending;
        /**
         * Captured when the walker is created; next compares it on every call, while hasNext reads
         * the live size.
         */
        private final int expectedModCount = modCount;
        private int visited = 0;

        Walker(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public boolean hasNext() {
            return visited < size;
        }

        @Override
        public E next() {
            if (expectedModCount != modCount) {
                throw new ConcurrentModificationException();
            }
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // A descending walk counts back from the tail: with size 3, visits 0, 1 and 2 read
            // positions 2, 1 and 0.
            int index = ascending ? visited : size - 1 - visited;
            visited++;
            return get(index);
        }
    }
}
