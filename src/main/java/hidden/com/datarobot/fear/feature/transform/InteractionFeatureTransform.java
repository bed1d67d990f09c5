/*
 * Builds a categorical interaction feature by joining the string values of the two parents with
 * the configured separator, in constructor order.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.StringFeature;

class InteractionFeatureTransform extends BaseFeatureTransform implements FeatureTransform
{
	private final String separator;
	
	InteractionFeatureTransform(String name, String separator, String firstFeature, String secondFeature)
	{
		super(name, firstFeature, secondFeature);
		this.separator = separator;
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
		// Example: values "red" and "large" with separator "_" give "red_large"; there is no
		// missing-value handling, and a null string value is concatenated as the text "null".
		String result = features.get(0).getStringValue() + separator + features.get(1).getStringValue();
		return new StringFeature(getFeatureName(), result);
	}
	
	@Override
	public String toString()
	{
		return String.format("%s - INTERACTION(%s, %s, \"%s\")", getFeatureName(), getParents()[0], getParents()[1],
				separator);
	}
}
