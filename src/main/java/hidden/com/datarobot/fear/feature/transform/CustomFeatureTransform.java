/*
 * Wraps a caller-supplied function as a transform: transform hands the whole FeatureSource to that
 * function and returns whatever it produces, while the name and parent list serve getName,
 * getParents and toString.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;

import java.util.Arrays;
import java.util.function.Function;

class CustomFeatureTransform extends BaseFeatureTransform implements FeatureTransform
{
	private final Function<FeatureSource,Feature>	logic;
	
	CustomFeatureTransform(String name, Function<FeatureSource,Feature> logic, String... parents)
	{
		super(name,parents);
		this.logic = logic;
	}
	
	@Override
	public String getName()
	{
		return getFeatureName();
	}

	@Override
	public String[] getParents()
	{
		return super.getParents();
	}
	
	@Override
	public Feature transform(FeatureSource features)
	{
		// Nothing is checked here, so a null result or an exception from the function reaches the
		// caller unchanged.
		return logic.apply(features);
	}

	@Override
	public String toString()
	{
		return String.format("CUSTOM: %s -> %s", Arrays.toString(getParents()), getFeatureName());
	}
}
