/*
 * Converts the single parent feature's string value into a numeric feature under this transform's
 * own name. An empty string becomes NaN, and a string that Double.parseDouble rejects becomes the
 * configured replacement value.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;

class StringToNumericFeatureTransform extends BaseFeatureTransform implements FeatureTransform {

    /**
     * Value used only when the parent string is non-empty but cannot be parsed as a number.
     */
    private final double replacement;

    StringToNumericFeatureTransform(final String name, final String parent, final double replacement) {
        super(name, parent);
        this.replacement = replacement;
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
        Feature f = features.get(0);
        String s = f.getStringValue();
        double value;
        // Empty input stays missing (NaN) and does not get the replacement, so "" and "abc" give
        // different results.
        if (s.length() == 0) {
            value = Double.NaN;
        } else {
            // parseDouble also accepts forms such as " 3.5 " and "NaN"; "12e2" yields 1200.0,
            // while "abc" falls through to the replacement.
            try {
                value = Double.parseDouble(s);
            } catch (Exception e) {
                value = replacement;
            }
        }
        return new NumericFeature(getFeatureName(), value);
    }

    @Override
    public String toString() {
        // Only the first parent is printed, because this transform is built with exactly one
        // parent.
        return String.format("%s - STRING_TO_NUMERIC(%s)", getFeatureName(), getParents()[0]);
    }
}
