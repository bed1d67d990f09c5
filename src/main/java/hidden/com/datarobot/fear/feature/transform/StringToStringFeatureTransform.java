/*
 * Copies the single parent feature's string value, unchanged, into a new string feature named
 * after this transform, so the same text becomes available under another feature name.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.StringFeature;

class StringToStringFeatureTransform extends BaseFeatureTransform implements FeatureTransform {


    StringToStringFeatureTransform(final String name, final String parent) {
        super(name, parent);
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
        // Only index 0 is read, so the source must hold the parent feature at that position.
        Feature f = features.get(0);
        return new StringFeature(getFeatureName(), f.getStringValue());
    }

    @Override
    public String toString() {
        return String.format("%s - STRING_TO_STRING(%s)", getFeatureName(), getParents()[0]);
    }
}
