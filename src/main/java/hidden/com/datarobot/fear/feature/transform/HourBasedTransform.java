/*
 * Turns a date parent into a string hour bucket: the hour of day alone, or, when cycle is "week",
 * the hour combined with the day of week. A missing parent yields a MissingFeature rather than a
 * string.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.DateFeature;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.MissingFeature;
import hidden.com.datarobot.fear.feature.StringFeature;

public class HourBasedTransform extends BaseFeatureTransform implements FeatureTransform
{
	private final String cycle;
	private final String parent;
	
	public HourBasedTransform(String name, String cycle, String parent)
	{
		// The parent is kept in its own field rather than passed to the base class, so getParents
		// builds a new one-element array on each call.
		super(name);
		this.cycle = cycle;
		this.parent = parent;
	}
	
	
	@Override
	public String getName()
	{
		return getFeatureName();
	}
	
	@Override
	public String[] getParents()
	{
		return new String[] { parent };
	}

	@Override
	public Feature transform(FeatureSource features)
	{
		if (features.get(0).isMissingValue())
		{
			// The missing check comes before the DateFeature cast below, so a missing parent is
			// never cast.
			return new MissingFeature(getName());
		}
		DateFeature date = (DateFeature) features.get(0);
		int value = date.getHourOfDay();
		if ("week".equals(cycle))
		{
			// Example: day of week 2 at hour 5 gives 2 * 24 + 5 = 53; any cycle value other than
			// "week" leaves only the hour.
			value += date.getDayOfWeek() * 24;
		}
		return new StringFeature(getName(), Integer.toString(value));
	}
	
	@Override
	public String toString()
	{
		return String.format("%s - HourBased(%s, %s)", getName(), parent, cycle);
	}
	
}
