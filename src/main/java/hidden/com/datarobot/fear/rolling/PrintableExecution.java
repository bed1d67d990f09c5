package hidden.com.datarobot.fear.rolling;

import java.util.Map;

/**
 * Parameters of a transform that this library cannot compute: only the transform's type name and
 * raw arguments are kept, to be printed.
 */
public class PrintableExecution extends ExecutionParams {

    private static final long serialVersionUID = 1L;

    private final String typeName;
    /**
     * The arguments as text, so that the parameters stay serializable.
     */
    private final String arguments;

    public PrintableExecution(final String featureName, final String typeName, final Map<String, Object> arguments) {
        super(featureName);
        this.typeName = typeName;
        this.arguments = String.valueOf(arguments);
    }

    /**
     * There is no execution for such a transform, so this is null.
     */
    @Override
    public Execution getExecution() {
        return null;
    }

    @Override
    public String toString() {
        return String.format("%s - %s%s", getFeatureName(), typeName, arguments);
    }
}
