/*
 * Hands out the CSV callback that writes result messages to an output stream, keeping the
 * implementation class package-private.
 */
package hidden.com.datarobot.batch.processor.engine.callback;

import hidden.com.datarobot.batch.processor.engine.interfaces.ICallback;

import java.io.OutputStream;
import java.nio.charset.Charset;

public class CallbackFactory {

    public ICallback getStreamCallback(OutputStream outputStream, Character separator, Charset charset) {
        return new OutputStreamCallback(outputStream, separator, charset);
    }

}
