package hidden.com.datarobot.fear.rolling.params;

import hidden.com.datarobot.fear.rolling.Execution;
import hidden.com.datarobot.fear.rolling.ExecutionParams;

/**
 * Parameter holder for execution, which doesn't need extra parameters. The execution code is
 * enough.
 */
public class SimpleExecutionParams extends ExecutionParams {

  /**
   * The serial version
   */
  private static final long serialVersionUID = 1L;
  /**
   * The code returned by getExecution, so an execution that needs no other parameters is selected
   * by this value alone.
   */
  private final Execution execution;

  public SimpleExecutionParams(final String featureName, final Execution execution) {
    super(featureName);
    this.execution = execution;
  }

  @Override
  public Execution getExecution() {
    return execution;
  }
}
