/*
 * Base for initializations that read one indexed slot of a record: initialize(bsd) hands the
 * stored index to the subclass hook, which picks the array and the Feature built.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.fear.feature.Feature;

abstract class BaseArrayFeatureInitialization extends BaseFeatureInitialization implements FeatureInitialization {
    protected final int index;

    BaseArrayFeatureInitialization(String name, int index) {
        super(name);
        this.index = index;
    }

    @Override
    public String getName() {
        return getFeatureName();
    }

    @Override
    public Feature initialize(BaseDataStructure bsd) {
        return initialize(bsd, index);
    }

    /**
     * Subclasses read bsd.s or bsd.d at this index; an index outside that array fails on the read.
     */
    protected abstract Feature initialize(BaseDataStructure bsd, int index);

}
