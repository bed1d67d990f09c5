/*
 * Base for rolling-window statistics: it owns a deque of FeatureSource rows that callers grow at
 * the end with add and shrink from the front with removeFirst, both final so every change goes
 * through them. After each change the added or removedFirst hook is called with the affected row,
 * letting subclasses keep side structures in step with the window. Subclasses read the window
 * through values, get, getFirst, getLast and the descending iterator.
 */
package hidden.com.datarobot.fear.rolling.stats;

import hidden.com.datarobot.fear.WindowUtil;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;
import hidden.com.datarobot.fear.tuples.Tuples;
import hidden.com.datarobot.fear.util.ArrayDequeWithGet;

import java.util.Iterator;
import java.util.Queue;

public abstract class RollingFeature implements RollingBasedFeature {

    private static final long serialVersionUID = 1L;

    private ArrayDequeWithGet<FeatureSource> window = new ArrayDequeWithGet<>();

    /**
     * Names of the parent features; the subclasses set one and their copy() rebuilds from element
     * 0.
     */
    private String[] aggregates = {};
    private String[] executionFeatures = {};

    public void setAggregates(final String... aggregates) {
        this.aggregates = aggregates;
    }

    public void setExecutionFeatures(final String... executionFeatures) {
        this.executionFeatures = executionFeatures;
    }

    @Override
    public String[] getAggregates() {
        return aggregates;
    }

    @Override
    public String[] getExecutionFeatures() {
        return executionFeatures;
    }

    @Override
    public final void add(final FeatureSource source) {
        // The row is in the window before the hook runs, so hooks that read the window see it
        // included.
        window.add(source);
        added(source);
    }

    /**
     * Called by add() after the source is added to the window.
     */
    public void added(final FeatureSource source) {
        ;
    }

    @Override
    public final void removeFirst() {
        // The hook receives the removed row after it has left the window.
        removedFirst(window.remove());
    }

    /**
     * Called by removeFirst() after the source is removed from the window.
     */
    public void removedFirst(final FeatureSource source) {
        ;
    }

    @Override
    public final int size() {
        return window.size();
    }

    /**
     * Returns the live window, not a copy; changing it directly skips both hooks.
     */
    public final Queue<FeatureSource> values() {
        return window;
    }

    public final FeatureSource get(final int index) {
        return window.get(index);
    }

    public final FeatureSource getLast() {
        return window.getLast();
    }

    public final FeatureSource getFirst() {
        return window.getFirst();
    }

    public final boolean isEmpty() {
        return window.isEmpty();
    }

    public final Iterator<FeatureSource> descendingIterator() {
        return window.descendingIterator();
    }

    protected Double findPreviousValueRecursive(final long lookupDate, final long tolerance, final boolean firstSeasonal,
                                                final boolean skipNans, final Tuples.TimeDelta timeStep, final WindowUtil.AsofDirection asofDirection) {
        final FeatureSource source = WindowUtil.findPreviousValueRecursive(window, lookupDate, tolerance, firstSeasonal, skipNans, timeStep, asofDirection);
        // A lookup with no match is reported as NaN rather than null.
        if (source == null) {
            return Double.NaN;
        }
        return source.getFirstDouble();
    }

}
