package hidden.com.datarobot.batch.processor.engine;

import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.org.slf4j.Logger;

import java.util.concurrent.BlockingQueue;

/**
 * Scores requests until the reader's last message arrives. That message goes back on the requests
 * queue for the next worker, and the worker posts one last result of its own, which WriterWorker
 * counts.
 */
class ScoringWorker implements Runnable {

    private final Logger logger;
    private final IScorer scorer;
    private final BlockingQueue<Message> requestsQueue;
    private final BlockingQueue<Message> resultsQueue;

    public ScoringWorker(Logger logger, IScorer scorer, BlockingQueue<Message> requestsQueue, BlockingQueue<Message> resultsQueue) {
        this.logger = logger;
        this.scorer = scorer;
        this.requestsQueue = requestsQueue;
        this.resultsQueue = resultsQueue;
    }

    @Override
    public void run() {
        int processed = 0;
        try {
            while (true) {
                Message request = requestsQueue.take();
                if (request.isLast()) {
                    requestsQueue.put(request);
                    resultsQueue.put(new Message(null, null, -1, -1L, true));
                    logger.info("ScoringWorker:{} finished. Processed chunks = [{}]", Thread.currentThread().getName(), processed);
                    return;
                }
                resultsQueue.put(scorer.process(request));
                processed++;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
