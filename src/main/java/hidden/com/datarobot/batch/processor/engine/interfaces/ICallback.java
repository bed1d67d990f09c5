package hidden.com.datarobot.batch.processor.engine.interfaces;

/**
 * Callback interface to persist results
 */
public interface ICallback {
    /**
     * Receives each result Message. The writer worker calls it only for non-last messages.
     */
    void callback(Message message);
}
