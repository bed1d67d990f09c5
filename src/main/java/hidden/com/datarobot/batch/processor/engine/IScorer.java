/*
 * Contract for turning a request Message into a response Message.
 */
package hidden.com.datarobot.batch.processor.engine;

import hidden.com.datarobot.batch.processor.engine.interfaces.Message;

interface IScorer {
    Message process(Message requestMessage);
}
