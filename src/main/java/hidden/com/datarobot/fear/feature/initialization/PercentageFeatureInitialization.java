/*
 * Builds a PercentageFeature from the text at the stored index of bsd.s. PercentageFeature
 * converts the text once when it is constructed and keeps the original text for renaming.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.PercentageFeature;

class PercentageFeatureInitialization extends BaseArrayFeatureInitialization {

    PercentageFeatureInitialization(String name, int index) {
        super(name, index);
    }

    @Override
    protected Feature initialize(BaseDataStructure bsd, int index) {
        return new PercentageFeature(getFeatureName(), bsd.s[index]);
    }

    @Override
    public Feature.Type getType() {
        return Feature.Type.PERCENTAGE;
    }

    @Override
    public String toString() {
        // Example: name "rate" and index 1 render as "rate - PERCENTAGE(bsd.s[1])".
        return String.format("%s - PERCENTAGE(bsd.s[%s])", getFeatureName(), this.index);
    }
}
