/*
 * Delivers results to the wrapped callback strictly in ascending chunk index order, starting from
 * 0, even when chunks finish out of order. Results that arrive early wait in a sorted buffer until
 * every lower index has been delivered.
 */
package hidden.com.datarobot.batch.processor.engine;

import hidden.com.datarobot.batch.processor.engine.interfaces.ICallback;
import hidden.com.datarobot.batch.processor.engine.interfaces.Message;

import java.util.Map;
import java.util.TreeMap;

class PreserveOrderCallback implements ICallback {
    private final TreeMap<Integer, Message> bufferedResults = new TreeMap<>();
    private int stateIndex;

    private final ICallback callback;

    public PreserveOrderCallback(ICallback callback) {
        this.callback = callback;
    }

    public void callback(Message result) {
        // The saved value shows afterwards whether anything was delivered in this call.
        int cachedStateIndex = this.stateIndex;

        Integer index = result.getChunkIndex();
        Message resultToProcess = result;
        // Example: chunk 1 arrives first and is buffered. Chunk 0 then arrives and is delivered,
        // stateIndex becomes 1, and the buffered chunk 1 is delivered next, leaving stateIndex at
        // 2.
        while(this.stateIndex == index.intValue())
        {
            callback.callback(resultToProcess);
            this.stateIndex++;

            bufferedResults.remove(index);
            Map.Entry<Integer, Message> entry = bufferedResults.firstEntry();
            if(entry == null)
                break;

            index = entry.getKey();
            resultToProcess = entry.getValue();
        }

        // Nothing was delivered, so this result is early and is kept until its turn.
        if(cachedStateIndex == this.stateIndex) {
            this.bufferedResults.put(index, result);
        }
    }
}
