/*
 * Subtracts the second parent's numeric value from the first and returns the difference as a
 * numeric feature under this transform's name.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;

class DiffFeatureTransform extends BaseFeatureTransform implements FeatureTransform
{
	DiffFeatureTransform(String name, String firstFeature, String secondFeature)
	{
		super(name, firstFeature, secondFeature);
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
		// There is no missing-value check, so a NaN in either input gives NaN, and the parents are
		// read by position in the order given to the constructor.
		double diff = features.get(0).getDoubleValue() - features.get(1).getDoubleValue();
		return new NumericFeature(getFeatureName(), diff);
	}

	@Override
	public String toString()
	{
		return String.format("%s - DIFF(%s, %s)", getFeatureName(), getParents()[0], getParents()[1]);
	}
}
