/*
 * Receives each processed Message for statistics reporting, and ends reporting on shutdown.
 */
package hidden.com.datarobot.batch.processor.mlops;

import hidden.com.datarobot.batch.processor.engine.interfaces.Message;

public interface MLOpsProxy {
    void reportStats(Message message);

    void shutdown();
}
