/*
 * Normalises a string parent that holds a number into a whole-number string. It parses the text as
 * a double and truncates toward zero. NaN, and text that fails to parse, give the empty string.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.StringFeature;

class StringToIntToStringFeatureTransform extends BaseFeatureTransform implements FeatureTransform
{
	StringToIntToStringFeatureTransform(String name, String parent)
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
		String v = f.getStringValue();
		
		String result;
		
		try
		{
			// parseDouble trims surrounding whitespace and accepts exponents and "NaN", so " 12.7
			// " gives "12", "1e3" gives "1000", and "NaN" gives the empty string.
			double d = Double.parseDouble(v);
			
			if(Double.isNaN(d))
			{
				result = "";
			}
			else
			{
				// Truncation through long rounds negatives toward zero, so "-2.9" gives "-2".
				result = Long.toString((long)d);
			}
		}
		catch(Exception e)
		{
			// Unparseable text throws NumberFormatException and a null string throws
			// NullPointerException; both end here with the empty string.
			result = "";
		}
		
		return new StringFeature(getFeatureName(), result);
	}

	@Override
	public String toString()
	{
		return String.format("%s - STRING_TO_INT_TO_STRING(%s)", getFeatureName(), getParents()[0]);
	}
}
