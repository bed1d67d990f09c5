/*
 * Builds a NumericFeature from the value at the stored index of bsd.d, the numeric list, instead
 * of the string array used by the text-based kinds.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.NumericFeature;

class NumericFeatureInitialization extends BaseArrayFeatureInitialization {

    NumericFeatureInitialization(String name, int index) {
        super(name, index);
    }

    @Override
    protected Feature initialize(BaseDataStructure bsd, int index) {
        return new NumericFeature(getFeatureName(), bsd.d.get(index));
    }

    @Override
    public Feature.Type getType() {
        return Feature.Type.NUMERIC;
    }

    @Override
    public String toString() {
        // The label shows bsd.d[i], although the read is d.get(i).
        return String.format("%s - NUMERIC(bsd.d[%s])", getFeatureName(), this.index);
    }
}
