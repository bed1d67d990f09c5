/*
 * A single consumer drains the shared results queue and passes each ordinary message to the
 * callback in the order it was taken. It stops once the number of last-markers it has seen equals
 * workersCount. Marker messages are only counted and are never passed to the callback.
 */
package hidden.com.datarobot.batch.processor.engine;

import hidden.com.datarobot.batch.processor.engine.interfaces.ICallback;
import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.org.slf4j.Logger;

import java.util.concurrent.BlockingQueue;

class WriterWorker implements Runnable {

    private final BlockingQueue<Message> resultsQueue;
    private final ICallback callback;
    private final int workersCount;
    private final Logger logger;

    public WriterWorker(Logger logger, BlockingQueue<Message> resultsQueue, ICallback callback, int workersCount) {
        this.logger = logger;
        this.resultsQueue = resultsQueue;
        this.callback = callback;
        this.workersCount = workersCount;
    }

    @Override
    public void run() {
        try {
            int countWorkersTerminated = 0;
            int processedMessages = 0;

            while (true) {
                // take blocks until a message arrives. An interrupt is rethrown as an unchecked
                // exception, which ends the thread.
                Message task = resultsQueue.take();
                if (task.isLast()) {
                    countWorkersTerminated++;
                    // With workersCount 3, the first two markers only raise the counter and the
                    // third returns, even if ordinary messages are still queued behind it.
                    if (countWorkersTerminated != workersCount) {
                        // gather all terminated workers
                        continue;
                    }

                    logger.info(
                            "WriterWorker:{} finished. Processed requests = [{}]",
                            Thread.currentThread().getName(),
                            processedMessages
                    );
                    // all workers are terminated
                    return;
                }

                processedMessages++;
                callback.callback(task);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
