/*
 * Builds a StringFeature from the text at the stored index of bsd.s and takes it as it is, with no
 * conversion.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.StringFeature;

class StringFeatureInitialization extends BaseArrayFeatureInitialization {

    StringFeatureInitialization(String name, int index) {
        super(name, index);
    }

    @Override
    protected Feature initialize(BaseDataStructure bsd, int index) {
        // A null or empty entry gives a feature whose isMissingValue is true.
        return new StringFeature(getFeatureName(), bsd.s[index]);
    }

    @Override
    public Feature.Type getType() {
        return Feature.Type.STRING;
    }

    @Override
    public String toString() {
        return String.format("%s - STRING(bsd.s[%s])", getFeatureName(), this.index);
    }
}
