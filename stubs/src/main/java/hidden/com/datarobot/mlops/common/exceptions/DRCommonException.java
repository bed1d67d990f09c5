/*
 * Stand-in for the tracking library (the maker's, not served): only the members the program
 * calls. It writes what it is given, as JSON lines, to a file, and sends nothing over a network.
 */
package hidden.com.datarobot.mlops.common.exceptions;

public class DRCommonException extends Exception {
    public DRCommonException(String message) {
        super(message);
    }

    public DRCommonException(String message, Throwable cause) {
        super(message, cause);
    }
}
