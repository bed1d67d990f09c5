/*
 * Serializable, lambda-friendly factory whose init method supplies a rolling-based feature
 * instance.
 */
package hidden.com.datarobot.fear.rolling.stats;

import hidden.com.datarobot.fear.rolling.RollingBasedFeature;

import java.io.Serializable;

@FunctionalInterface
public interface StatsFactory extends Serializable {
    RollingBasedFeature init();
}
