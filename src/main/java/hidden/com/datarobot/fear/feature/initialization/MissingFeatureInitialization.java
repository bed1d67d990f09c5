/*
 * Produces a MissingFeature on every call whatever the record holds, so the column exists with NaN
 * as its number, an empty string and isMissingValue true.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.MissingFeature;

class MissingFeatureInitialization extends BaseFeatureInitialization implements FeatureInitialization {

    MissingFeatureInitialization(String name) {
        super(name);
    }

    @Override
    public Feature.Type getType() {
        return Feature.Type.MISSING;
    }

    @Override
    public String getName() {
        return getFeatureName();
    }

    @Override
    public Feature initialize(BaseDataStructure bsd) {
        // bsd is never read here, so even a null record works.
        return new MissingFeature(getFeatureName());
    }

    @Override
    public String toString() {
        return String.format("%s: MISSING", getFeatureName());
    }
}
