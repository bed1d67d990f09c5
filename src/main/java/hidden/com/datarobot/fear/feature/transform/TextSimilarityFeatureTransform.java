/*
 * Scores how alike two text features are as the cosine similarity of their word-count vectors and
 * returns it as a numeric feature between 0 and 1. Each text is tokenized into counts of
 * case-sensitive words. The dot product of the two count maps is the numerator, and the product of
 * their Euclidean norms is the denominator.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TextSimilarityFeatureTransform extends BaseFeatureTransform implements FeatureTransform {

    /**
     * A token is a run of two or more letters, digits or underscores, so single characters such as
     * "a" and all punctuation are ignored.
     */
    private static final Pattern WORD_TOKENIZER_PATTERN = Pattern.compile("[\\p{L}\\p{N}\\_]{2,}");

    TextSimilarityFeatureTransform(final String name, final String firstFeature, final String secondFeature) {
        super(name, firstFeature, secondFeature);
    }

    @Override
    public String getName() {
        return getFeatureName();
    }

    @Override
    public String[] getParents() {
        return super.getParents();
    }

    @Override
    public Feature transform(final FeatureSource features) {
        // Counts the occurrences of each token; "red red car" gives {red=2, car=1}.
        Function<String, Map<String, Integer>> tokenize = (String text) -> {
            Matcher m = WORD_TOKENIZER_PATTERN.matcher(text);
            Map<String, Integer> tokens = new HashMap<>();
            while (m.find()) {
                String word = m.group();
                tokens.put(word, tokens.getOrDefault(word, 0) + 1);
            }
            return tokens;
        };
        Function<Map<String, Integer>, Double> getSquaredSum = (map) -> {
            double sum = 0;
            for (Map.Entry<String, Integer> e : map.entrySet()) {
                sum += Math.pow(e.getValue(), 2);
            }
            return sum;
        };
        double result;
        Map<String, Integer> first = tokenize.apply(features.get(0).getStringValue());
        Map<String, Integer> second = tokenize.apply(features.get(1).getStringValue());
        double numerator = 0;
        // Iterating only over the first map is enough, because a token missing from either side
        // contributes zero.
        for (String key : first.keySet()) {
            numerator += first.get(key) * second.getOrDefault(key, 0);
        }
        // When the texts share no token, including when either text has none, the result is 0 and
        // the norms are never computed, which also avoids dividing by zero.
        if (numerator == 0) {
            result = 0;
        } else {
            // {red=2, car=1} against {red=1, bus=1} gives numerator 2 and norms sqrt(5) and
            // sqrt(2), so the result is 2/sqrt(10) ≈ 0.632.
            double denominator = Math.sqrt(getSquaredSum.apply(first) * getSquaredSum.apply(second));
            if (denominator < 1e-12) {
                result = 0;
            } else {
                result = numerator / denominator;
            }
        }
        return new NumericFeature(getFeatureName(), result);
    }

    @Override
    public String toString() {
        return String.format("%s - TEXT_SIMILARITY(%s, %s)", getFeatureName(), getParents()[0], getParents()[1]);
    }
}
