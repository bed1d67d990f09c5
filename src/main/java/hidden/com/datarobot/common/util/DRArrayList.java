package hidden.com.datarobot.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class DRArrayList<T> extends ArrayList<T> implements DRList<T> {

    private static final long serialVersionUID = 1L;

    public DRArrayList() {
        super();
    }

    /**
     * A copy of the items, in their order.
     */
    public DRArrayList(Collection<? extends T> items) {
        super(items);
    }

    @Override
    public T last() {
        return get(size() - 1);
    }

    /**
     * The items must be Comparable, or ClassCastException is thrown.
     */
    @Override
    public T max() {
        return Collections.max(this, null);
    }
}
