/*
 * Holds the output feature name and, for most subclasses, the parent feature names; the transforms
 * in this package extend it and read both back through the two protected getters.
 */
package hidden.com.datarobot.fear.feature.transform;

import java.io.Serializable;

class BaseFeatureTransform implements Serializable
{
	private final String   name;
	private final String[] parents;
	
	BaseFeatureTransform(String name, String... parents)
	{
		this.name = name;
		this.parents = parents;
	}
	
	protected String getFeatureName()
	{
		return name;
	}
	
	protected String[] getParents()
	{
		return parents;
	}
}
