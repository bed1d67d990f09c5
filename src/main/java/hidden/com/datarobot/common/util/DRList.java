package hidden.com.datarobot.common.util;

import java.util.List;

/**
 * A List with the numpy-style look-ups the time series estimators use.
 */
public interface DRList<T> extends List<T> {

    /**
     * The last item; an empty list throws IndexOutOfBoundsException.
     */
    T last();

    /**
     * The greatest item by natural order; an empty list throws NoSuchElementException.
     */
    T max();
}
