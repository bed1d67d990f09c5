package hidden.com.datarobot.common.util;

import hidden.com.datarobot.common.time.TimeUtils;
import hidden.org.slf4j.Logger;
import hidden.org.slf4j.LoggerFactory;

import java.io.Serializable;
import java.util.StringJoiner;

/**
 * Debug trace of the estimators' steps, written at debug level so that it can be compared with
 * the Python side. Nothing is formatted unless debug is on. Serializable with the estimators that
 * hold it; a deserialized copy resolves to the one instance.
 */
public class DRLogger implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final DRLogger INSTANCE = new DRLogger();

    private final transient Logger logger = LoggerFactory.getLogger(DRLogger.class);

    private DRLogger() {
    }

    public static DRLogger getInstance() {
        return INSTANCE;
    }

    private Object readResolve() {
        return INSTANCE;
    }

    public void log(String message) {
        logger.debug(message);
    }

    /**
     * Epoch milliseconds written as Python timestamps, in seconds: 1500 prints 1.5.
     */
    public void logPythonTimeUnit(String message, DRList<Long> millis) {
        if (logger.isDebugEnabled()) {
            StringJoiner values = new StringJoiner(", ", "[", "]");
            for (Long value : millis) {
                values.add(Double.toString(value / 1000d));
            }
            logger.debug(message + " " + values);
        }
    }

    /**
     * Epoch milliseconds written as UTC dates, "yyyy-MM-dd HH:mm:ss".
     */
    public void logDates(String message, DRList<Long> millis) {
        if (logger.isDebugEnabled()) {
            StringJoiner values = new StringJoiner(", ", "[", "]");
            for (Long value : millis) {
                values.add(TimeUtils.toFormat(value, "yyyy-MM-dd HH:mm:ss"));
            }
            logger.debug(message + " " + values);
        }
    }
}
