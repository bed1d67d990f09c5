/*
 * Exposes the record's weight as a NumericFeature read from bsd.weight, so its declared type is
 * always NUMERIC and it needs no index.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.NumericFeature;

class WeightFeatureInitialization extends BaseFeatureInitialization implements FeatureInitialization {

    WeightFeatureInitialization(String name) {
        super(name);
    }

    @Override
    public Feature.Type getType() {
        return Feature.Type.NUMERIC;
    }

    @Override
    public String getName() {
        return getFeatureName();
    }

    @Override
    public Feature initialize(BaseDataStructure bsd) {
        // If the weight is NaN, the resulting feature reports itself as missing.
        return new NumericFeature( getFeatureName(), bsd.weight);
    }

    @Override
    public String toString() {
        // Because getType always answers NUMERIC, name "w" prints "w - NUMERIC(bsd.weight)".
        return String.format("%s - %s(bsd.weight)", getFeatureName(), getType());
    }
}
