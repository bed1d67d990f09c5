package hidden.com.datarobot.common.collection;

import java.io.Serializable;
import java.util.Random;

/**
 * Sorted multiset of doubles that is read by rank: an indexable skip list, where each link knows
 * how many values it skips, so add, remove and get(rank) take logarithmic time. NaN is not a valid
 * value.
 */
public class SkipList implements Serializable {
    private static final long serialVersionUID = 1L;

    private static class Node implements Serializable {
        private static final long serialVersionUID = 1L;
        final double value;
        final Node[] next;
        final int[] width;

        Node(double value, int levels) {
            this.value = value;
            this.next = new Node[levels];
            this.width = new int[levels];
        }
    }

    private final int maxLevels;
    private final Node head;
    private final Node nil = new Node(Double.POSITIVE_INFINITY, 0);
    // Fixed seed, so the same values always build the same list.
    private final Random random = new Random(17);
    private int size = 0;

    /**
     * @param expectedSize the number of values the list is expected to hold at most; it sets the
     *                     number of levels
     */
    public SkipList(int expectedSize) {
        this.maxLevels = 1 + (int) Math.ceil(Math.log(Math.max(expectedSize, 2)) / Math.log(2));
        this.head = new Node(Double.NEGATIVE_INFINITY, maxLevels);
        for (int level = 0; level < maxLevels; level++) {
            head.next[level] = nil;
            head.width[level] = 1;
        }
    }

    public int size() {
        return size;
    }

    public void add(double value) {
        Node[] chain = new Node[maxLevels];
        int[] stepsAtLevel = new int[maxLevels];
        Node node = head;
        for (int level = maxLevels - 1; level >= 0; level--) {
            while (node.next[level] != nil && node.next[level].value <= value) {
                stepsAtLevel[level] += node.width[level];
                node = node.next[level];
            }
            chain[level] = node;
        }
        int levels = 1;
        while (levels < maxLevels && random.nextBoolean()) {
            levels++;
        }
        Node added = new Node(value, levels);
        int steps = 0;
        for (int level = 0; level < levels; level++) {
            Node previous = chain[level];
            added.next[level] = previous.next[level];
            previous.next[level] = added;
            added.width[level] = previous.width[level] - steps;
            previous.width[level] = steps + 1;
            steps += stepsAtLevel[level];
        }
        for (int level = levels; level < maxLevels; level++) {
            chain[level].width[level]++;
        }
        size++;
    }

    /**
     * Removes one occurrence of the value; a value that is not held throws
     * IllegalArgumentException.
     */
    public void remove(double value) {
        Node[] chain = new Node[maxLevels];
        Node node = head;
        for (int level = maxLevels - 1; level >= 0; level--) {
            while (node.next[level] != nil && node.next[level].value < value) {
                node = node.next[level];
            }
            chain[level] = node;
        }
        Node removed = chain[0].next[0];
        if (removed == nil || Double.compare(removed.value, value) != 0) {
            throw new IllegalArgumentException("Value [" + value + "] is not in the list");
        }
        for (int level = 0; level < removed.next.length; level++) {
            Node previous = chain[level];
            previous.width[level] += removed.width[level] - 1;
            previous.next[level] = removed.next[level];
        }
        for (int level = removed.next.length; level < maxLevels; level++) {
            chain[level].width[level]--;
        }
        size--;
    }

    /**
     * The value of the given rank, 0 being the smallest.
     */
    public double get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index [" + index + "] of size [" + size + "]");
        }
        Node node = head;
        int remaining = index + 1;
        for (int level = maxLevels - 1; level >= 0; level--) {
            while (node.width[level] <= remaining) {
                remaining -= node.width[level];
                node = node.next[level];
            }
        }
        return node.value;
    }
}
