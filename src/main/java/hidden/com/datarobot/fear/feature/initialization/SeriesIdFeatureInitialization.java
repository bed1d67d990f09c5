/*
 * Exposes the record's series id as a StringFeature named after this initialization. It reads
 * bsd.seriesId instead of an indexed slot, so it needs no index.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.StringFeature;

class SeriesIdFeatureInitialization extends BaseFeatureInitialization implements FeatureInitialization {

    SeriesIdFeatureInitialization(String name) {
        super(name);
    }

    @Override
    public Feature.Type getType() {
        return Feature.Type.STRING;
    }

    @Override
    public String getName() {
        return getFeatureName();
    }

    @Override
    public Feature initialize(BaseDataStructure bsd) {
        // A null or empty seriesId yields a StringFeature whose isMissingValue is true.
        return new StringFeature(getFeatureName(), bsd.seriesId);
    }

    @Override
    public String toString() {
        return String.format("%s - STRING(bsd.seriesId)", getFeatureName());
    }
}
