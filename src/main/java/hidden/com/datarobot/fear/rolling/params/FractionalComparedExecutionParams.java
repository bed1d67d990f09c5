/*
 * Adds two inputs to the output name and execution code of SimpleExecutionParams, and
 * CrossSeriesStats.evaluate reads both. When the flag is false, each row adds its numeric value.
 * When it is true, a row adds one, or its weight, only if it matches the compared string.
 */
package hidden.com.datarobot.fear.rolling.params;

import hidden.com.datarobot.fear.rolling.Execution;

public class FractionalComparedExecutionParams extends SimpleExecutionParams {

  /**
   * The serial version
   */
  private static final long serialVersionUID = 1L;

  private final String comparedString;
  private final boolean isComparableLabelPresent;

  public FractionalComparedExecutionParams(
      final String featureName,
      final Execution execution,
      final boolean isComparableLabelPresent,
      final String comparedString) {
    super(featureName, execution);
    this.isComparableLabelPresent = isComparableLabelPresent;
    this.comparedString = comparedString;
  }

  public boolean isComparableLabelPresent() {
    return isComparableLabelPresent;
  }

  public String getComparedString() {
    return comparedString;
  }
}
