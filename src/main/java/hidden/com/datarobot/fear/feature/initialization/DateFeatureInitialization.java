/*
 * Builds a DateFeature from the string at the stored index of bsd.s together with the configured
 * format, for records whose date arrives as text.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.DateFeature;
import hidden.com.datarobot.fear.feature.Feature;

class DateFeatureInitialization extends BaseArrayFeatureInitialization {

    private final String format;

    DateFeatureInitialization(String name, int index, String format) {
        super(name, index);
        this.format = format;
    }

    @Override
    protected Feature initialize(BaseDataStructure bsd, int index) {
        return new DateFeature(getFeatureName(), bsd.s[index], format);
    }

    @Override
    public Feature.Type getType() {
        return Feature.Type.DATE;
    }

    @Override
    public String toString() {
        // Example: name "day", index 0 and format "yyyy-MM-dd" render as "day - DATE(bsd.s[0],
        // yyyy-MM-dd)".
        return String.format("%s - DATE(bsd.s[%s], %s)", getFeatureName(), this.index, this.format);
    }
}
