/*
 * Reuses the parent class's numeric extraction and renders the result as an integer string. The
 * same date_type codes and replacement value therefore apply.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.StringFeature;

class DateToStringFeatureTransform extends DateToNumericFeatureTransform
{
	
	DateToStringFeatureTransform(String name, String parent, double replacement, char date_type)
	{
		super(name, parent, replacement, date_type);
	}
	
	@Override
	public Feature transform(FeatureSource features)
	{
		Feature feature = super.transform(features);
		double v = feature.getDoubleValue();
		
		String result;
		
		// A NaN from extraction, for example when replacement is NaN, becomes the empty string.
		if(Double.isNaN(v))
		{
			result = "";
		}
		else
		{
			result = Integer.toString((int)v);
			// The cast truncates toward zero, so 3.7 gives "3"; only the 'U' code is zero-padded
			// to two digits, so 7 becomes "07" while 12 stays "12".
			if(date_type == 'U' && (v < 10 && v >= 0))
				result = "0" + result;
		}
		
		return new StringFeature(getFeatureName(), result);
	}
	
	@Override
	public String toString()
	{
		return String.format("%s - DATE_TO_STRING(%s, \"%s\")", getFeatureName(), getParents()[0], toMeaningfulDescription());
	}
	
}
