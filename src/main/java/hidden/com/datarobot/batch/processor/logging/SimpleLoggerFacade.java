/*
 * Configures the simple SLF4J logger by setting its system properties for level and output file.
 * The logger reads these when it initializes, so they must be set before the first logger is
 * created.
 */
package hidden.com.datarobot.batch.processor.logging;

public class SimpleLoggerFacade implements ILoggerFacade {

    @Override
    public void initializeConsoleLogging(String logLevel) {
        System.setProperty("hidden.org.slf4j.simpleLogger.defaultLogLevel", logLevel);
    }

    @Override
    public void initializeFileLogging(String logLevel, String logFilePath) {
        System.setProperty("hidden.org.slf4j.simpleLogger.logFile", logFilePath);
        System.setProperty("hidden.org.slf4j.simpleLogger.defaultLogLevel", logLevel);
    }

    @Override
    public void disableLogging() {
        System.setProperty("hidden.org.slf4j.simpleLogger.defaultLogLevel", "off");
    }
}
