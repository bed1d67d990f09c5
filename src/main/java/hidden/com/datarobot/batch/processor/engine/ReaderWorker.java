/*
 * Runs on its own thread and splits the rows of an iterator into chunks of at most chunkSize rows.
 * Each chunk goes onto a blocking queue as a request Message that carries its sequence number and
 * the index of its first row. A final message with chunk index -1 and the last flag set always
 * follows, and it marks the end of input for consumers.
 */
package hidden.com.datarobot.batch.processor.engine;

import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.org.slf4j.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;

class ReaderWorker implements Runnable {

    private final Logger logger;
    private final Iterator<LinkedHashMap<String, ?>> iterator;
    private final int chunkSize;
    private final BlockingQueue<Message> requestsQueue;

    public ReaderWorker(Logger logger, BlockingQueue<Message> requestsQueue, Iterator<LinkedHashMap<String, ?>> iterator, int chunkSize) {
        this.logger = logger;
        this.requestsQueue = requestsQueue;
        this.iterator = iterator;
        this.chunkSize = chunkSize;
    }

    public void run() {
        List<LinkedHashMap<String, ?>> rows = new ArrayList<>();
        int sequenceNumber = 0;
        try {
            while (true) {
                // The end-of-input check happens before the flush check, so the last partial chunk
                // is sent before the loop exits.
                boolean isLast = !iterator.hasNext();
                if (rows.size() == chunkSize || (!rows.isEmpty() && isLast)) {
                    // The rows are copied because the list is cleared right after. The first-row
                    // index is sequenceNumber times chunkSize, so with chunkSize 100 the third
                    // chunk (sequence 2) starts at row 200.
                    postMessageToQueue(new Message(new ArrayList<LinkedHashMap<String, ?>>(rows), null, sequenceNumber, (long) sequenceNumber * chunkSize, false));
                    rows.clear();
                    sequenceNumber++;
                }
                if (isLast) {
                    break;
                }
                LinkedHashMap<String, ?> row = iterator.next();
                rows.add(row);
            }
        }
        finally {
            // The terminator is posted in finally, so it is sent even when reading throws.
            // Consumers waiting on the queue are still released.
            postMessageToQueue(new Message(null, null, -1, -1L, true));
            logger.info("ReaderWorker:{} finished. Chunks created = [{}]", Thread.currentThread().getName(), sequenceNumber);
        }
    }

    private void postMessageToQueue(Message message) {
        try {
            requestsQueue.put(message);
        } catch (InterruptedException e) {
            // Interruption during a blocking put is rethrown unchecked, because run cannot throw
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
