/*
 * Converts a numeric parent to a whole-number string by truncation, mapping NaN to the empty
 * string.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.StringFeature;

class IntToStringFeatureTransform extends BaseFeatureTransform implements FeatureTransform
{
	IntToStringFeatureTransform(String name, String parent)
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
		double d = f.getDoubleValue();
		
		String result;
		
		if(Double.isNaN(d))
		{
			result = "";
		}
		else
		{
			// The cast to long drops the fraction toward zero, so 3.9 gives "3" and -3.9 gives
			// "-3"; infinities clamp to Long.MAX_VALUE or Long.MIN_VALUE.
			result = Long.toString((long)d);
		}
		
		return new StringFeature(getFeatureName(), result);
	}

	@Override
	public String toString()
	{
		return String.format("%s - INT_TO_STRING(%s)", getFeatureName(), getParents()[0]);
	}
}
