/*
 * Extends the name-and-execution holder with the options that numeric executions read through the
 * getters. Both constructors end in the six-argument one, so every field is set exactly once and
 * stays final.
 */
package hidden.com.datarobot.fear.rolling.params;

import hidden.com.datarobot.fear.rolling.Execution;

public class NumericExecutionParams extends SimpleExecutionParams {

  /**
   * The serial version
   */
  private static final long serialVersionUID = 1L;
  private final boolean logTransform;
  private final boolean extractFlags;
  private final char outputType;
  /**
   * Strategy that gives each row its weight; it may be null, which is what LagExecutionParams
   * passes.
   */
  private final WeightsToUse.Weights weights;

  public NumericExecutionParams(
      final String name,
      final Execution execution,
      final boolean logTransform,
      final boolean extractFlags,
      final WeightsToUse.Weights weights) {
    // Callers that name no output type get 'N'.
    this(name, execution, logTransform, extractFlags, 'N', weights);
  }

  public NumericExecutionParams(
      final String name,
      final Execution execution,
      final boolean logTransform,
      final boolean extractFlags,
      final char outputType,
      final WeightsToUse.Weights weights) {
    super(name, execution);
    this.logTransform = logTransform;
    this.extractFlags = extractFlags;
    this.outputType = outputType;
    this.weights = weights;
  }

  public char getOutputType() {
    return outputType;
  }

  public boolean isLogTransform() {
    return logTransform;
  }

  public boolean isExtractFlags() {
    return extractFlags;
  }

  public WeightsToUse.Weights getWeights() {
    return weights;
  }

}
