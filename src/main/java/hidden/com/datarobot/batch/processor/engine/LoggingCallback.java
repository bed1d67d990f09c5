/*
 * Decorates another callback by adding side effects before delivery. Each result message is first
 * logged at info level, then its statistics are reported through the MLOps proxy, and only then is
 * it forwarded to the wrapped callback.
 */
package hidden.com.datarobot.batch.processor.engine;

import hidden.com.datarobot.batch.processor.engine.interfaces.ICallback;
import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.com.datarobot.batch.processor.mlops.MLOpsProxy;
import hidden.org.slf4j.Logger;

class LoggingCallback implements ICallback {
    protected final Logger logger;
    protected final MLOpsProxy mlopsProxy;
    protected final ICallback callback;

    public LoggingCallback(Logger logger, MLOpsProxy mlopsProxy, ICallback callback) {
        this.logger = logger;
        this.mlopsProxy = mlopsProxy;
        this.callback = callback;
    }

    public void callback(Message message) {
        logger.info("Received results of processing chunk =[{}]", message);

        mlopsProxy.reportStats(message);

        // Forwarding comes last, so an exception from logging or stats reporting stops the message
        // from reaching the wrapped callback.
        this.callback.callback(message);
    }
}
