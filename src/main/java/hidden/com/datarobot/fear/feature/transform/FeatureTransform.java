/*
 * Contract the transforms in this package implement: a name for the output feature, the parent
 * feature names it reads, and a method that produces one feature from a FeatureSource.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;

public interface FeatureTransform
{
	public String	getName();

	public String[]	getParents();

	public Feature	transform(FeatureSource features);
}
