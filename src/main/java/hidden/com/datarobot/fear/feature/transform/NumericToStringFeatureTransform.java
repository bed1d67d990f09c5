/*
 * Renders a numeric parent as text: NaN becomes the empty string, whole numbers lose the trailing
 * ".0", and fractional values use Double.toString.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.StringFeature;

class NumericToStringFeatureTransform extends BaseFeatureTransform implements FeatureTransform
{
	NumericToStringFeatureTransform(String name, String parent)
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
		
		String value;
		if(Double.isNaN(d))
		{
			value = "";
		}
		else if(d == Math.floor(d))
		{
			// Whole values go through long, so 5.0 prints as "5"; infinities also reach this
			// branch because Math.floor returns them unchanged, and they clamp to Long.MAX_VALUE
			// or Long.MIN_VALUE.
			value = Long.toString((long)d);
		}
		else
		{
			// Example: 2.5 gives "2.5", while small magnitudes switch to exponent form, so 0.00001
			// gives "1.0E-5".
			value = Double.toString(d);
		}
		return new StringFeature(getFeatureName(), value);
	}

	@Override
	public String toString()
	{
		return String.format("%s - NUMERIC_TO_STRING(%s)", getFeatureName(), getParents()[0]);
	}
}
