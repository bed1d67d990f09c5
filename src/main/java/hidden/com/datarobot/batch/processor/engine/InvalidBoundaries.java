/*
 * Checked exception raised when computed prediction time boundaries fail their validation.
 */
package hidden.com.datarobot.batch.processor.engine;

public class InvalidBoundaries extends Exception {
    private final String message;

    InvalidBoundaries(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
