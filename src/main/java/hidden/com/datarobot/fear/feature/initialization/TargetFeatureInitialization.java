/*
 * Turns bsd.target into a feature whose kind is fixed by isNumeric. When it is true, the target is
 * cast to Double for a NumericFeature; when false, to String for a StringFeature. getType and
 * toString branch on the same flag.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.feature.StringFeature;

class TargetFeatureInitialization extends BaseFeatureInitialization implements FeatureInitialization {

    private final boolean isNumeric;

    TargetFeatureInitialization(String name, boolean isNumeric) {
        super(name);
        this.isNumeric = isNumeric;
    }

    @Override
    public Feature.Type getType() {
        if(isNumeric) {
            return Feature.Type.NUMERIC;
        }
        return Feature.Type.STRING;
    }

    @Override
    public String getName() {
        return getFeatureName();
    }

    @Override
    public Feature initialize(BaseDataStructure bsd) {
        if (isNumeric) {
            // A target that is not a Double throws ClassCastException; a null target passes the
            // cast and then fails when it is unboxed to double.
            return new NumericFeature(getFeatureName(), (Double) bsd.target);
        }
        return new StringFeature(getFeatureName(), (String) bsd.target);
    }

    @Override
    public String toString() {
        return String.format("%s - %s(bsd.target)", getFeatureName(), getType());
    }
}
