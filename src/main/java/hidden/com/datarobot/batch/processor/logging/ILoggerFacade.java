/*
 * Defines three ways to set up logging and finds the implementation at run time through the Java
 * ServiceLoader. Callers take it from get, then choose console, file or disabled logging.
 */
package hidden.com.datarobot.batch.processor.logging;

import java.util.Iterator;
import java.util.ServiceLoader;

public interface ILoggerFacade {
    static ILoggerFacade get() {
        ServiceLoader<ILoggerFacade> serviceLoader = ServiceLoader.load(ILoggerFacade.class);
        Iterator<ILoggerFacade> iterator = serviceLoader.iterator();
        // Only the first provider the ServiceLoader finds is used. If none is registered, get
        // throws.
        ILoggerFacade loggerFacade = iterator.hasNext() ? iterator.next() : null;
        if (loggerFacade == null) {
            throw new RuntimeException("Failed to load logging facade");
        }
        return loggerFacade;
    }

    void initializeConsoleLogging(String logLevel);

    void initializeFileLogging(String logLevel, String logFilePath);

    void disableLogging();
}
