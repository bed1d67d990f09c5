/*
 * Wraps a function supplied by the caller so that any record-to-Feature logic fits the
 * FeatureInitialization interface; the reported type is whatever the caller declared.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;

import java.util.function.Function;

class CustomFeatureInitialization extends BaseFeatureInitialization implements FeatureInitialization {

    /**
     * Declared by the caller and returned unchanged; nothing checks it against the Feature the
     * function actually builds.
     */
    private final Feature.Type type;
    private final Function<BaseDataStructure, Feature> initialization;

    CustomFeatureInitialization(String name, Feature.Type type, Function<BaseDataStructure, Feature> initialization) {
        super(name);
        this.initialization = initialization;
        this.type = type;
    }

    @Override
    public Feature.Type getType() {
        return type;
    }

    @Override
    public String getName() {
        return getFeatureName();
    }

    @Override
    public Feature initialize(BaseDataStructure bsd) {
        // The function runs again on every call.
        return initialization.apply(bsd);
    }
}
