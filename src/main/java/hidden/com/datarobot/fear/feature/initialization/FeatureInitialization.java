/*
 * Contract for turning one record into one named Feature, with the Feature type declared up front.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;

public interface FeatureInitialization {
    Feature.Type getType();

    String getName();

    Feature initialize(BaseDataStructure bsd);
}
