package hidden.com.datarobot.fear.rolling.params;

import hidden.com.datarobot.fear.rolling.Execution;
import hidden.com.datarobot.fear.tuples.Tuples;

/**
 * Parameters for seasonal diff execution.
 */
public class SeasonalDiffExecutionParams extends SimpleExecutionParams {

  /**
   * The serial version
   */
  private static final long serialVersionUID = 1L;

  /**
   * The period of diff execution
   */
  private final Tuples.TimeDelta period;

  /**
   * The flag shows should we generate zero or the first value
   */
  boolean firstSeasonalReplacement;

  /**
   * The fraction of period to desynchronize period between rolled zones
   */
  private final Double tolerance;

  /**
   * The time step. It is used instead of tolerance parameter.
   */
  private final Tuples.TimeDelta timeStep;

  /**
   * Constructor of parameters for seasonal diff execution.
   *
   * @param featureName              the name of output feature
   * @param execution                the execution code
   * @param period                   the period to calculate difference
   * @param firstSeasonalReplacement the first feature replacement strategy
   * @param tolerance                the fraction of period to desynchronize period between rolled
   *                                 zones
   * @param timeStep                 the time step to select nearest enough feature. It is used
   *                                 instead of tolerance parameter.
   */
  public SeasonalDiffExecutionParams(
      final String featureName,
      final Execution execution,
      final Tuples.TimeDelta period,
      final boolean firstSeasonalReplacement,
      final Double tolerance,
      final Tuples.TimeDelta timeStep) {
    super(featureName, execution);
    this.period = period;
    this.firstSeasonalReplacement = firstSeasonalReplacement;
    this.tolerance = tolerance;
    this.timeStep = timeStep;
  }

  /**
   * Returns the period to calculate difference
   *
   * @return the period
   */
  public Tuples.TimeDelta getPeriod() {
    return period;
  }

  /**
   * Returns the flag to chose the first element replacement strategy
   *
   * @return the flag
   */
  public boolean getFirstSeasonalReplacement() {
    return firstSeasonalReplacement;
  }

  /**
   * Returns the tolerance (as duration in miliseconds)
   *
   * @return the duration in miliseconds
   */
  public long getToleranceInMiliseconds() {
    // A null tolerance switches to the time step, so tolerance and timeStep must not both be null,
    // or this throws NullPointerException.
    if (tolerance == null) {
      return timeStep.getApproxDuration();
    }
    // Period quantity times the unit's approximate duration times the fraction, truncated toward
    // zero. For example, 7 units of 86,400,000 ms with tolerance 0.01 give 6,048,000.
    return (long) (period.getFirstItem() * period.getSecondItem().approx() * tolerance);
  }
}
