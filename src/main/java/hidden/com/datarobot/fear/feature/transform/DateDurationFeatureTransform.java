/*
 * Computes the signed time between two date parents as a number: the first parent minus the
 * second, divided by the configured DRTimeUnit's approx() value. A missing value in either parent
 * yields NaN instead.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.fear.feature.DateFeature;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;

class DateDurationFeatureTransform extends BaseFeatureTransform implements FeatureTransform
{
	private static final long	serialVersionUID	= 1L;
	
	private final DRTimeUnit	unit;
	
	DateDurationFeatureTransform(String name, DRTimeUnit unit, String firstFeature, String secondFeature)
	{
		super(name, firstFeature, secondFeature);
		this.unit = unit;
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
		// Both parents are checked for missing values before the casts below, so a missing feature
		// is never cast to DateFeature.
		if (!features.get(0).isMissingValue() && !features.get(1).isMissingValue())
		{
			DateFeature first = (DateFeature) features.get(0);
			DateFeature second = (DateFeature) features.get(1);
			
			long firstMillis = first.getMilliseconds();
			long secondMillis = second.getMilliseconds();
			long diff = firstMillis - secondMillis;
			// Worked example: if unit.approx() is 86400000 and the first date is 36 hours after
			// the second, diff is 129600000 and value is 1.5.
			double value = (double) diff / unit.approx();
			
			// Only for DAY is the value floored, and flooring goes toward negative infinity, so
			// 1.5 becomes 1.0 while -1.5 becomes -2.0.
			if (unit == DRTimeUnit.DAY)
			{
				value = Math.floor(value);
			}
			
			return new NumericFeature(getFeatureName(), value);
		}
		else
		{
			return new NumericFeature(getFeatureName(), Double.NaN);
		}
	}
	
	@Override
	public String toString()
	{
		return String.format("%s - DURATION(%s, %s)", getFeatureName(), getParents()[0], getParents()[1]);
	}
	
}
