package hidden.com.datarobot.fear.rolling.params;

import hidden.com.datarobot.fear.rolling.Execution;

/**
 * Parameters for lag execution.
 */
public class LagExecutionParams extends NumericExecutionParams {

  /**
   * The serial version
   */
  private static final long serialVersionUID = 1L;

  /**
   * The quantity of steps to shift the source feature.
   */
  private final int qty;

  /**
   * Constructor of parameters for lag execution.
   *
   * @param featureName the name of output feature
   * @param qty         the lag size
   */
  public LagExecutionParams(final String featureName, final int qty) {
    // A plain lag uses no log transform, no weekday or month flags and no weights; the output type
    // stays 'N'.
    super(featureName, Execution.LAG, false, false, null);
    // The lag size is stored as given; zero or negative values are not rejected here.
    this.qty = qty;
  }

  /**
   * Constructor of parameters for lag execution.
   *
   * @param featureName  the name of output feature
   * @param qty          the lag size
   * @param logTransform the log transform flag
   * @param extractFlags the flag of weekday and month features
   */
  public LagExecutionParams(
      final String featureName,
      final int qty,
      boolean logTransform,
      boolean extractFlags) {
    super(featureName, Execution.LAG, logTransform, extractFlags, null);
    this.qty = qty;
  }

  /**
   * Returns the lag size.
   *
   * @return the lag size
   */
  public int lagSize() {
    return qty;
  }
}
