/*
 * Builds a CurrencyFeature from the string at the stored index of bsd.s and passes the configured
 * format along; how the format is applied is up to CurrencyFeature.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.CurrencyFeature;
import hidden.com.datarobot.fear.feature.Feature;

class CurrencyFeatureInitialization extends BaseArrayFeatureInitialization {

    private final String format;

    CurrencyFeatureInitialization(String name, int index, String format) {
        super(name, index);
        this.format = format;
    }

    @Override
    protected Feature initialize(BaseDataStructure bsd, int index) {
        return new CurrencyFeature(getFeatureName(), bsd.s[index], format);
    }

    @Override
    public Feature.Type getType() {
        return Feature.Type.CURRENCY;
    }

    @Override
    public String toString() {
        // Example: name "price", index 2 and format "fmt" render as "price - CURRENCY(bsd.s[2],
        // fmt)".
        return String.format("%s - CURRENCY(bsd.s[%s], %s)", getFeatureName(), this.index, this.format);
    }
}
