/*
 * Holds the immutable feature name that every initialization subclass reads through
 * getFeatureName; it is Serializable.
 */
package hidden.com.datarobot.fear.feature.initialization;

import java.io.Serializable;

class BaseFeatureInitialization implements Serializable {
    private final String name;

    BaseFeatureInitialization(String name) {

        this.name = name;
    }

    protected String getFeatureName() {
        return name;
    }
}
