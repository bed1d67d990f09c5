package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.FeatureTransformType;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;

import java.util.Set;

/**
 * Feature transform for inflated values. Depending on the transform type it either produces a binary flag telling
 * whether the value is one of the known values in the set (INFLATED_VALUES) or masks those values out as missing
 * (MASK_INFLATED_VALUES).
 */
public class InflatedValuesTransform extends BaseFeatureTransform implements FeatureTransform
{
	private static final long	serialVersionUID	= 1L;
	
	private final FeatureTransformType	transformType;
	private final Set<Double>			inflatedValues;
	
	public InflatedValuesTransform(String name, String parent, FeatureTransformType transformType,
			Set<Double> inflatedValues)
	{
		super(name, parent);
		this.transformType = transformType;
		this.inflatedValues = inflatedValues;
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
		// Boxed so that Set.contains matches by Double.equals. Under it NaN matches NaN, but 0.0
		// does not match -0.0.
		Double value = features.get(0).getDoubleValue();
		
		Feature result = null;
		
		switch (transformType)
		{
		case INFLATED_VALUES:
			result = new NumericFeature(getFeatureName(), (inflatedValues.contains(value) ? 1.0 : 0.0));
			break;
		case MASK_INFLATED_VALUES:
			result = new NumericFeature(getFeatureName(), (inflatedValues.contains(value) ? Double.NaN
					: value.doubleValue()));
			break;
		// Other transform types return null.
		default:
			break;
		}
		
		return result;
	}
	
	@Override
	public String toString()
	{
		return String.format("%s - INFLATED_VALUES(%s)", getName(), getParents()[0]);
	}
}
