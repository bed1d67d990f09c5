/*
 * Builds a LengthFeature from the text at the stored index of bsd.s. LengthFeature converts the
 * text to a number when it is constructed and reports the value as missing when the conversion
 * yields NaN.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.LengthFeature;

class LengthFeatureInitialization extends BaseArrayFeatureInitialization {

    LengthFeatureInitialization(String name, int index) {
        super(name, index);
    }

    @Override
    protected Feature initialize(BaseDataStructure bsd, int index) {
        return new LengthFeature(getFeatureName(), bsd.s[index]);
    }

    @Override
    public Feature.Type getType() {
        return Feature.Type.LENGTH;
    }

    @Override
    public String toString() {
        // Example: name "h" and index 4 render as "h - LENGTH(bsd.s[4])".
        return String.format("%s - LENGTH(bsd.s[%s])", getFeatureName(), this.index);
    }
}
