/*
 * Computes, for the row being output, a total, weighted average or proportion of a source feature
 * over all rows currently in the window that share its group. added and removedFirst maintain, per
 * group key (the group-by value or a single default key), a FIFO list of series id, feature and
 * weight, plus a per-series occurrence count. Both must see rows in the order they enter and leave
 * the window. execute reads these structures: exist checks that the requested series still has
 * rows in its group, and calculate then sums evaluate over that group's list and applies the
 * chosen execution.
 */
package hidden.com.datarobot.fear.rolling.stats;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;
import hidden.com.datarobot.fear.rolling.params.FractionalComparedExecutionParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * CrossSeriesStats holds partitioned features bundles and calculates total, average, and proportion
 * features between partitions.
 */
public class CrossSeriesStats extends RollingFeature {

  /**
   * The serial version
   */
  private static final long serialVersionUID = 1L;

  /**
   * One entry in a group's window list; weight is null when the row carried no weight.
   */
  private static class SeriesIdToFeature {

    String seriesId;
    Feature feature;
    Double weight;

    public SeriesIdToFeature(String seriesId, Feature feature, Double weight) {
      this.seriesId = seriesId;
      this.feature = feature;
      this.weight = weight;
    }
  }

  /**
   * The rolled features partitions
   */
  private final Map<String, LinkedList<SeriesIdToFeature>> groupedWindow;

  /**
   * The counter of series ids occurrences in partitions
   */
  private final Map<String, Map<String, Integer>> seriesCounter;

  /**
   * The flag of group by partitioning
   */
  private final boolean isGroupedBy;

  /**
   * Constructor of grouped series statistics. Executions in such approach will partition features
   * and calculate statistics between series ids inside group ids. In case of non grouped series
   * default partition will be used for calculations.
   *
   * @param sourceName      the name of source feature
   * @param groupByFeature the group by feature name
   */
  public CrossSeriesStats(final String sourceName, final String groupByFeature) {
    // Aggregate rows hold the source in slot 0 and the group value in slot 1, and added and
    // removedFirst read them there. The holder passed to execute carries the group value in slot
    // 0, set through setExecutionFeatures.
    setAggregates(sourceName, groupByFeature);
    setExecutionFeatures(groupByFeature);
    groupedWindow = new HashMap<>();
    seriesCounter = new HashMap<>();
    isGroupedBy = true;
  }

  /**
   * Constructor of non grouped series statistics. Executions in such approach will work in default
   * partition
   *
   * @param sourceName the name of source feature
   */
  public CrossSeriesStats(final String sourceName) {
    setAggregates(sourceName);
    groupedWindow = new HashMap<>();
    seriesCounter = new HashMap<>();
    isGroupedBy = false;
  }

  @Override
  public Feature execute(ExecutionParams params, final FeatureSource featureHolder,
      final Set<Long> outputMask) {
    return calculate((FractionalComparedExecutionParams) params, featureHolder);
  }

  @Override
  public void added(final FeatureSource featureHolder) {
    // An ungrouped instance files every row under the one default key.
    String groupBy = isGroupedBy ? featureHolder.get(1).toString() : "<DEFAULT>";
    String seriesId = featureHolder.getSeriesId().getStringValue();
    Feature feature = featureHolder.get(0);
    groupedWindow.putIfAbsent(groupBy, new LinkedList<>());
    seriesCounter.putIfAbsent(groupBy, new HashMap<>());
    // Occurrence count per series within the group; exist reads it to decide whether the series is
    // still present.
    seriesCounter.get(groupBy).put(seriesId,
        seriesCounter.get(groupBy).getOrDefault(seriesId, 0) + 1);
    if (featureHolder.getWeight() != null) {
      groupedWindow.get(groupBy).add(
          new SeriesIdToFeature(seriesId, feature,
              featureHolder.getWeight().getDoubleValue()));
    } else {
      groupedWindow.get(groupBy).add(new SeriesIdToFeature(seriesId, feature, null));
    }
  }

  @Override
  public void removedFirst(final FeatureSource featureHolder) {
    String groupBy = isGroupedBy ? featureHolder.get(1).toString() : "<DEFAULT>";
    String seriesId = featureHolder.getSeriesId().getStringValue();
    // Assumes the removed row is the oldest entry of its group, so removeFirst drops the matching
    // entry. The count can fall to 0, but the key stays.
    seriesCounter.get(groupBy).put(seriesId, seriesCounter.get(groupBy).get(seriesId) - 1);
    groupedWindow.get(groupBy).removeFirst();
  }

  @Override
  public RollingBasedFeature copy() {
    // The copy keeps the grouping mode and names, but starts with empty window maps.
    if (isGroupedBy) {
      return new CrossSeriesStats(getAggregates()[0], getAggregates()[1]);
    }
    return new CrossSeriesStats(getAggregates()[0]);
  }

  private boolean exist(final FeatureSource featureHolder) {
    String groupBy = isGroupedBy ? featureHolder.get(0).toString() : "<DEFAULT>";
    String seriesId = featureHolder.getSeriesId().getStringValue();
    // A missing group or series reads as a count of 0, so the result is false and no map entries
    // are created.
    return seriesCounter
        .getOrDefault(groupBy, new HashMap<>()).getOrDefault(seriesId, 0) > 0;
  }

  /**
   * Calculates features between all observed rows in sliding window with grouping feature groupBy
   * or default group if we work with a single series
   */
  private NumericFeature calculate(final FractionalComparedExecutionParams params,
      final FeatureSource featureHolder) {
    String groupBy = isGroupedBy ? featureHolder.get(0).toString() : "<DEFAULT>";
    String seriesId = featureHolder.getSeriesId().getStringValue();

    // A series with no rows left in its group's window gets NaN instead of a statistic.
    if (!exist(featureHolder)) {
      return new NumericFeature(params.getFeatureName(), Double.NaN);
    }

    LinkedList<SeriesIdToFeature> window = groupedWindow.get(groupBy);
    double seriesPart = 0;
    double sum = 0;
    double weightSum = 0;
    for (final SeriesIdToFeature seriesIdToFeature : window) {
      final String currentSeriesId = seriesIdToFeature.seriesId;
      final Feature feature = seriesIdToFeature.feature;
      if (seriesId.equals(currentSeriesId)) {
        // If the series has several rows in the window, the last one in the list sets seriesPart.
        seriesPart = evaluate(params, feature, seriesIdToFeature.weight);
      }
      sum += evaluate(params, feature, seriesIdToFeature.weight);
      if (seriesIdToFeature.weight != null) {
        // A weighted row adds its weight to the divisor only when its value is present, while an
        // unweighted row adds 1 even when missing. For example, unweighted values 2 and 4 give an
        // AVERAGE of 6/2 = 3.
        weightSum += (feature.isMissingValue() ? 0.0 : seriesIdToFeature.weight);
      } else {
        weightSum += 1;
      }
    }

    double result = sum;
    switch (params.getExecution()) {
      case TOTAL:
        result = sum;
        break;
      case AVERAGE:
        result = sum / weightSum;
        break;
      case PROPORTION:
        // Example: a series part of 3 over a sum of 12 gives 0.25. A 0/0 result is NaN and becomes
        // 0, but a nonzero part over a zero sum stays infinite.
        result = seriesPart / sum;
        if (Double.isNaN(result)) {
          result = 0;
        }
        break;
      default:
        throw new IllegalArgumentException("Unknown execution [" + params.getExecution() + "]");
    }
    return new NumericFeature(params.getFeatureName(), result);
  }

  protected double evaluate(final FractionalComparedExecutionParams params,
      final Feature feature, final Double weight) {
    // In plain numeric mode a NaN value adds 0, so it neither counts toward the sum nor turns it
    // into NaN.
    if (!params.isComparableLabelPresent()) {
      if (!Double.isNaN(feature.getDoubleValue())) {
        return weight == null ? feature.getDoubleValue()
            : feature.getDoubleValue() * weight.doubleValue();
      }
      return 0;
    }
    // String features match only on exact equality with the compared string.
    if (feature.getValueType() == Feature.Type.STRING) {
      if (params.getComparedString().equals(feature.getStringValue())) {
        return weight == null ? 1 : 1 * weight.doubleValue();
      }
      return 0;
    }
    String label = params.getComparedString();
    double comparedLabelDouble;
    // Non-string features are compared numerically: "true" and "false", in any case, map to 1 and
    // 0, and other labels are parsed as doubles. A non-numeric label raises NumberFormatException,
    // and the parse is repeated for every row.
    if ("true".equalsIgnoreCase(label) || "false".equalsIgnoreCase(label)) {
      comparedLabelDouble = Boolean.parseBoolean(label) ? 1.0 : 0;
    } else {
      comparedLabelDouble = Double.parseDouble(label);
    }
    // Double.compare treats 0.0 and -0.0 as different and NaN as equal to NaN.
    if (Double.compare(comparedLabelDouble, feature.getDoubleValue()) == 0) {
      return weight == null ? 1 : 1 * weight.doubleValue();
    }
    return 0;
  }
}
