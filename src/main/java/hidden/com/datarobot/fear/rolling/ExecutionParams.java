package hidden.com.datarobot.fear.rolling;

import java.io.Serializable;

/**
 * What a rolling statistic computes for one output feature: the feature's name and the
 * execution, with the execution's own parameters in subclasses.
 */
public abstract class ExecutionParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String featureName;

    protected ExecutionParams(final String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureName() {
        return featureName;
    }

    public abstract Execution getExecution();
}
