/*
 * Extracts one calendar component from a single date parent as a number, choosing it by the
 * one-character code in date_type. Unknown codes, and exceptions thrown by the getters, produce
 * the replacement value. toMeaningfulDescription maps the same codes to readable names for
 * toString, and the string subclass reuses both methods.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.DateFeature;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;

class DateToNumericFeatureTransform extends BaseFeatureTransform implements FeatureTransform
{
	protected final double	replacement;
	/**
	 * Read by both transform and toMeaningfulDescription, so a new code must be added to both
	 * switches to keep the output and its description consistent.
	 */
	protected final char date_type;
	
	DateToNumericFeatureTransform(String name, String parent, double replacement, char date_type)
	{
		super(name,parent);
		this.replacement = replacement;
		this.date_type = date_type;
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
		// The cast sits outside the try, so a parent that is not a DateFeature throws
		// ClassCastException to the caller instead of falling back to replacement.
		DateFeature f = (DateFeature)features.get(0);
		double value;
		try
		{
			switch(date_type)
			{
			case 'A':
				value = f.getDayOfWeek();
				break;
			case 'H':
				value = f.getHourOfDay();
				break;
			case 'U':
				value = f.getWeek();
				break;
			case 'Y':
				value = f.getYear();
				break;
			case 'd':
				value = f.getDayOfMonth();
				break;
			case 'j':
				value = f.getDayOfYear();
				break;
			case 'm':
				value = f.getMonth();
				break;
			default:
				value = replacement;
			}
		}
		catch(Exception e)
		{
			// Any exception from a component getter is swallowed here, and the row gets
			// replacement just as an unknown code does.
			value = replacement;
		}
		return new NumericFeature(getFeatureName(), value);
	}

	@Override
	public String toString()
	{
		return String.format("%s - DATE_TO_NUMERIC(%s, \"%s\")", getFeatureName(), getParents()[0], toMeaningfulDescription());
	}
	
	protected String toMeaningfulDescription()
	{

		switch(date_type)
		{
		case 'A':
			return "dayOfWeek";
		case 'H':
			return "hourOfDay";
		case 'U':
			return "week";
		case 'Y':
			return "year";
		case 'd':
			return "dayOfMonth";
		case 'j':
			return "dayOfYear";
		case 'm':
			return "month";
		default:
			return "replacement";
		}
	}
}
