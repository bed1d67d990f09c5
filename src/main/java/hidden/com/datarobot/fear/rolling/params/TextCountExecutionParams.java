package hidden.com.datarobot.fear.rolling.params;

import hidden.com.datarobot.fear.rolling.Execution;

/**
 * Parameters for {@link hidden.com.datarobot.fear.rolling.stats.CategoricalStats} execution.
 */
public class TextCountExecutionParams extends SimpleExecutionParams {

    /**
     * The serial version
     */
    private static final long serialVersionUID = 1L;
    /**
     * True counts the characters of the latest value (UTF-16 units from String.length); false
     * counts word tokens of two or more letters, digits or underscores.
     */
    private final boolean isCharCounter;

    /**
     * Constructor of parameters for {@link hidden.com.datarobot.fear.rolling.stats.CategoricalStats}
     * execution.
     *
     * @param featureName   the name of output feature
     * @param execution     the execution code
     * @param isCharCounter the flag of character counting vs word counting
     */
    public TextCountExecutionParams(final String featureName,
                                    final Execution execution,
                                    final boolean isCharCounter) {
        super(featureName, execution);
        this.isCharCounter = isCharCounter;
    }

    /**
     * @return the flag of character counting vs word counting
     */
    public boolean isCharCounter() {
        return isCharCounter;
    }

}
