/*
 * Copies a parent's numeric value into a new numeric feature under this transform's name, renaming
 * the value without changing it.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;

class NumericToNumericFeatureTransform extends BaseFeatureTransform implements FeatureTransform
{
	NumericToNumericFeatureTransform(String name, String parent)
	{
		super(name,parent);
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
		Feature f = features.get(0);
		// Whatever getDoubleValue returns passes through, NaN included; for a non-numeric parent,
		// the result depends on how that method converts the value.
		return new NumericFeature(getFeatureName(), f.getDoubleValue());
	}

	@Override
	public String toString()
	{
		return String.format("%s - NUMERIC_TO_NUMERIC(%s)", getFeatureName(), getParents()[0]);
	}
}
