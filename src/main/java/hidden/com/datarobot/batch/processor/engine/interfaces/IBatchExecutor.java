package hidden.com.datarobot.batch.processor.engine.interfaces;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Runs work over the rows and delivers each result to the callback as a Message.
 */
public interface IBatchExecutor {
    /**
     * Executes required operations and pass {@link Message} to {@link ICallback}
     *
     * @param iterator rows to process
     * @throws Exception
     */
    void execute(Iterator<LinkedHashMap<String, ?>> iterator, ICallback callback) throws Exception;
}
