/*
 * Computes rolling statistics over the string in the first slot of each row held in the window:
 * the text length or word count of the latest row, the most frequent category, the entropy of
 * category frequencies and the number of distinct categories. execute dispatches on the execution
 * code and casts params to the matching subclass. The most-frequent and entropy paths first
 * refresh the shared counts map through doCounts, while the distinct-count path builds its own
 * set, so no call order between executions is required.
 */
package hidden.com.datarobot.fear.rolling.stats;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.feature.StringFeature;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;
import hidden.com.datarobot.fear.rolling.params.CategoricalStatsExecutionParams;
import hidden.com.datarobot.fear.rolling.params.TextCountExecutionParams;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RollingFeature class implements execution of entropy, number of unique values, most frequent
 * and text count features.
 */

public class CategoricalStats extends RollingFeature {

  /**
   * The serial version
   */
  private static final long serialVersionUID = 1L;

  /**
   * Word tokenizer pattern: runs of two or more Unicode letters, digits or underscores
   */
  private final Pattern WORD_TOKENIZER_PATTERN = Pattern
      .compile("[\\p{L}\\p{N}\\_]{2,}");

  /**
   * Comparator that orders strings naturally and puts empty strings last
   */
  private static final Comparator<String> ENCODING_COMPARATOR = new Comparator<String>() {
    @Override
    public int compare(String f, String s) {
      // Checked first so that two empty strings give 0 instead of reaching the empty-string
      // branches; nulls never get here because the caller wraps this comparator in
      // Comparator.nullsLast.
      if (f.equals(s)) {
        return 0;
      }
      // An empty string sorts after any non-empty one; only the sign of these extreme values
      // matters to the sort.
      if (f.isEmpty()) {
        return Integer.MAX_VALUE;
      }
      if (s.isEmpty()) {
        return Integer.MIN_VALUE;
      }
      return f.compareTo(s);
    }
  };

  /**
   * Categories counter
   */
  LinkedHashMap<String, Integer> counts;

  public CategoricalStats(final String sourceName) {
    // counts keeps insertion order and lives across calls, so a category seen once keeps its key
    // and position even after it leaves the window.
    counts = new LinkedHashMap<>();
    setAggregates(sourceName);
  }

  /**
   * Returns the category of features bundle
   *
   * @param features set of features
   * @return the category of features bundle
   */
  private String getValue(FeatureSource features) {
    // The string value may be null; callers treat a null as its own category or, for text counts,
    // as NaN.
    return features.get(0).getStringValue();
  }

  @Override
  public Feature execute(ExecutionParams params,
      final FeatureSource featureHolder,
      final Set<Long> outputMask) {
    // Each case casts params to the subclass its calculation needs, so a params object of another
    // class raises ClassCastException.
    switch (params.getExecution()) {
      case TEXT_COUNT:
        return new NumericFeature(params.getFeatureName(),
            calculateTextCount((TextCountExecutionParams) params));
      case MOST_FREQUENT:
        return new StringFeature(params.getFeatureName(),
            calculateMostFrequent((CategoricalStatsExecutionParams) params));
      case ENTROPY:
        return new NumericFeature(params.getFeatureName(),
            calculateEntropy((CategoricalStatsExecutionParams) params));
      case N_UNIQUE:
        return new NumericFeature(params.getFeatureName(),
            calculateUnique((CategoricalStatsExecutionParams) params));
      default:
        throw new IllegalArgumentException(String
            .format("Unexpected execution: %s featureName: %s", params.getExecution(),
                params.getFeatureName()));
    }
  }


  @Override
  public RollingBasedFeature copy() {
    // Only the source name carries over; the copy starts with an empty counts map.
    return new CategoricalStats(getAggregates()[0]);
  }

  /**
   * Returns the key with the highest count. Because of the >= test, the later entry in insertion
   * order wins a tie: counts a=2, b=2 give b. When every count is 0, the last key is returned.
   */
  private static String maxEntry(final Set<Map.Entry<String, Integer>> entries) {
    if (entries.isEmpty()) {
      throw new IllegalArgumentException("Trying to get max of empty entry set");
    }
    String maxKey = null;
    int maxValue = 0;
    for (Map.Entry<String, Integer> entry : entries) {
      if (entry.getValue() >= maxValue) {
        maxKey = entry.getKey();
        maxValue = entry.getValue();
      }
    }
    assert maxKey != null;
    return maxKey;
  }

  /**
   * One term, -x·ln x, of the entropy sum; x=0 returns 0 instead of the NaN that 0·ln 0 would
   * produce. For example, x=0.5 gives about 0.347.
   */
  private static double entropy(final double x) {
    if (x == 0) {
      return 0;
    } else if (x > 0) {
      return -1 * x * Math.log(x);
    }
    return Double.NEGATIVE_INFINITY;
  }

  private double calculateTextCount(final TextCountExecutionParams params) {
    if (isEmpty()) {
      return Double.NaN;
    }
    String text = getValue(getLast());
    if (null == text) {
      return Double.NaN;
    }
    // Character mode returns the length of the latest row in UTF-16 units, and empty text gives
    // NaN instead of 0.
    if (params.isCharCounter()) {
      return text.isEmpty() ? Double.NaN : text.length();
    }
    int wordCount = 0;
    Matcher wordMatcher = WORD_TOKENIZER_PATTERN.matcher(text);
    // Counts runs of two or more letters, digits or underscores: "a bc d_e" gives 2 (bc and d_e).
    // A text with no such run gives NaN.
    while (wordMatcher.find()) {
      wordCount += 1;
    }
    return wordCount == 0 ? Double.NaN : wordCount;
  }

  private String calculateMostFrequent(final CategoricalStatsExecutionParams params) {
    if (isEmpty()) {
      // An empty window yields an empty string here, while the numeric executions yield NaN.
      return "";
    }

    doCounts();
    // Sorting first is what decides ties, because Stream.max in the JDK keeps the earlier of two
    // equal elements: with a=2 and b=2 the result is a.
    if (params.getMostFrequentScheme()
        == CategoricalStatsExecutionParams.MostFrequentScheme.SORTED_ENCODING) {
      // Keys are first put in encoding order, a missing (null) category last, then the highest
      // count is taken. Zero-count keys kept in counts never win while any count is positive.
      return counts.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.nullsLast(ENCODING_COMPARATOR)))
          .max(Map.Entry.comparingByValue()).get().getKey();
    }
    // Every scheme other than SORTED_ENCODING, NONE and LARGEST_INDEX alike, uses the
    // insertion-order tie rule of maxEntry.
    return maxEntry(counts.entrySet());
  }

  private void doCounts() {
    // Counts are reset rather than cleared, so categories that left the window remain as
    // zero-count keys. Those keys add 0 to the entropy and never beat a positive count.
    counts.replaceAll((k, v) -> 0);
    for (FeatureSource source : values()) {
      String s = getValue(source);
      int count = counts.getOrDefault(s, 0);
      counts.put(s, count + 1);
    }
  }

  private double calculateEntropy(final CategoricalStatsExecutionParams params) {
    if (isEmpty()) {
      return Double.NaN;
    }
    doCounts();
    // Example: counts a=2, b=2, c=0 give a sum of 4 and an entropy of 2·(-0.5·ln 0.5) ≈ 0.693,
    // with the zero count adding nothing.
    int countsSum = counts.values().stream().mapToInt(Integer::intValue).sum();
    double result = 0;
    for (Integer count : counts.values()) {
      result += entropy(count.doubleValue() / countsSum);
    }
    return result;
  }

  private double calculateUnique(final CategoricalStatsExecutionParams params) {
    if (isEmpty()) {
      return Double.NaN;
    }

    // A fresh set ignores the stale zero-count keys in counts; a null value counts as one distinct
    // category.
    Set<String> unique = new HashSet<>();
    for (FeatureSource source : values()) {
      unique.add(getValue(source));
    }
    return unique.size();
  }
}
