package hidden.com.datarobot.fear.rolling.params;

import hidden.com.datarobot.fear.rolling.Execution;

/**
 * Parameters for {@link hidden.com.datarobot.fear.rolling.stats.CategoricalStats} execution.
 */
public class CategoricalStatsExecutionParams extends SimpleExecutionParams {

  /**
   * Strategy of most frequent feature calculations
   */
  public enum MostFrequentScheme {
    /**
     * Only SORTED_ENCODING changes the result in CategoricalStats; NONE and LARGEST_INDEX both
     * pick the last key among tied counts in first-seen order.
     */
    NONE,
    LARGEST_INDEX,
    SORTED_ENCODING
  }

  /**
   * The serial version
   */
  private static final long serialVersionUID = 1L;
  private MostFrequentScheme mostFrequentScheme;

  /**
   * Constructor of parameters for {@link hidden.com.datarobot.fear.rolling.stats.CategoricalStats}
   * execution.
   *
   * @param featureName the name of output feature
   * @param execution   the execution code
   * @param scheme      the strategy of tie resolution
   */
  public CategoricalStatsExecutionParams(
      final String featureName,
      final Execution execution, MostFrequentScheme scheme) {
    super(featureName, execution);
    mostFrequentScheme = scheme;
  }

  /**
   * Constructor of parameters for {@link hidden.com.datarobot.fear.rolling.stats.CategoricalStats}
   * execution.
   *
   * @param featureName the name of output feature
   * @param execution   the execution code
   */
  public CategoricalStatsExecutionParams(
      final String featureName,
      final Execution execution) {
    // Defaults to NONE, so a tie goes to the category that was first seen most recently.
    this(featureName, execution, MostFrequentScheme.NONE);
  }

  /**
   * Returns the strategy of most frequent calculations
   *
   * @return the strategy
   */
  public MostFrequentScheme getMostFrequentScheme() {
    return mostFrequentScheme;
  }

}
