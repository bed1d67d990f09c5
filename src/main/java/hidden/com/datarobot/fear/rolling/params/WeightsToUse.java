package hidden.com.datarobot.fear.rolling.params;

import hidden.com.datarobot.fear.feature.FeatureSource;

import java.io.Serializable;
import java.util.List;

/**
 * Holder for the weight strategies; they are Serializable so they can travel inside serializable
 * execution parameters.
 */
public class WeightsToUse implements Serializable {

  /**
   * The serial version
   */
  private static final long serialVersionUID = 1L;

  /**
   * Abstract class for weights allocation strategy
   */
  public abstract static class Weights implements Serializable {

    /**
     * The serial version
     */
    private static final long serialVersionUID = 1L;

    /**
     * Returns the weight to be used for some feature
     *
     * @param source the source of feature with information about itself
     * @return the weight should be
     */
    public abstract Double getWeight(final FeatureSource source);
  }

  /**
   * Class holds the strategy when weight is defined by user
   */
  public static class DefinedByUser extends Weights {

    /**
     * The serial version
     */
    private static final long serialVersionUID = 1L;

    @Override
    public Double getWeight(final FeatureSource source) {
      // The source must carry a weight; a null weight throws NullPointerException here.
      return source.getWeight().getDoubleValue();
    }

  }

  /**
   * Class holds the strategy when weight is defined by calendar (hour of week)
   */
  public static class HourOfWeek extends Weights {

    /**
     * The serial version
     */
    private static final long serialVersionUID = 1L;
    public final List<Double> hourOfWeekWeights;

    public HourOfWeek(final List<Double> hourOfWeekWeights) {
      this.hourOfWeekWeights = hourOfWeekWeights;
    }

    @Override
    public Double getWeight(final FeatureSource source) {
      int hourOfWeek = source.getTimestamp().getHourOfWeek();
      // The list must hold an entry for every index getHourOfWeek can return, or get throws
      // IndexOutOfBoundsException.
      return hourOfWeekWeights.get(hourOfWeek);
    }

  }

  /**
   * Class holds the strategy when weight is defined by user and by calendar (hour of week)
   */
  public static class DefinedByUserAndHourOfWeek extends HourOfWeek {

    /**
     * The serial version
     */
    private static final long serialVersionUID = 1L;

    public DefinedByUserAndHourOfWeek(final List<Double> hourOfWeekWeights) {
      super(hourOfWeekWeights);
    }

    @Override
    public Double getWeight(final FeatureSource source) {
      // Product of both weights: for example, hour-of-week 0.5 and user weight 2.0 give 1.0. A
      // null list entry fails on unboxing.
      return super.getWeight(source) * source.getWeight().getDoubleValue();
    }
  }
}
