/*
 * Public entry point for building transforms: each method constructs one of the transform classes
 * and returns it as a FeatureTransform, so callers outside the package need not name the
 * package-private types. The factory holds no state, so one instance can serve any number of
 * calls. Several methods pass their arguments to the constructor in a different order from the one
 * they take them in, which matters when editing either side.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.fear.CalendarEvents;
import hidden.com.datarobot.fear.FeatureTransformType;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class FeatureTransformFactory
{
	
	public FeatureTransform getStringToNumericTransform(String name, String parent, double replacement)
	{
		return new StringToNumericFeatureTransform(name, parent, replacement);
	}
	
	public FeatureTransform getNumericToNumericTransform(String name, String parent)
	{
		return new NumericToNumericFeatureTransform(name, parent);
	}
	
	public FeatureTransform getStringToStringTransform(String name, String parent)
	{
		return new StringToStringFeatureTransform(name, parent);
	}
	
	public FeatureTransform getDoubleToStringTransform(String name, String parent)
	{
		return new NumericToStringFeatureTransform(name, parent);
	}
	
	public FeatureTransform getHourBasedTransform(String name, String parent, String cycle)
	{
		// HourBasedTransform takes cycle before parent, the reverse of this method's order; it
		// counts hours within the week only when cycle equals "week".
		return new HourBasedTransform(name, cycle, parent);
	}

	public FeatureTransform getDateToDoubleTransform(String name, String parent, char date_type, double replacement)
	{
		// The constructor expects replacement before date_type, so the two are swapped here;
		// date_type chooses the component, and replacement covers unknown codes and failed
		// extraction.
		return new DateToNumericFeatureTransform(name, parent, replacement, date_type);
	}

	public FeatureTransform getDateToStringTransform(String name, String parent, char date_type, double replacement)
	{
		// Same argument swap as above; the result is an integer string, with 'U' values under ten
		// zero-padded.
		return new DateToStringFeatureTransform(name, parent, replacement, date_type);
	}
	
	public FeatureTransform getStringToIntToStringTransform(String name, String parent)
	{
		return new StringToIntToStringFeatureTransform(name, parent);
	}
	
	public FeatureTransform getIntToStringTransform(String name, String parent)
	{
		return new IntToStringFeatureTransform(name, parent);
	}
	
	/**
	 * The formula and its variable mapping are passed on unchanged to UserDefinedFeatureTransform.
	 */
	public FeatureTransform getUserTransform(String name, String formula, Map<String,String> formulaVarToVariable)
	{
		return new UserDefinedFeatureTransform(name, formula, formulaVarToVariable);
	}
	
	public FeatureTransform getTextSimilarity(String name, String firstParent, String secondParent)
	{
		return new TextSimilarityFeatureTransform(name, firstParent, secondParent);
	}
	
	public FeatureTransform getInteractionTransform(String name, String separator, String firstParent, String secondParent)
	{
		return new InteractionFeatureTransform(name, separator, firstParent, secondParent);
	}
	
	public FeatureTransform getDiffTransform(String name, String firstParent, String secondParent)
	{
		return new DiffFeatureTransform(name, firstParent, secondParent);
	}
	
	public FeatureTransform getDateDurationTransform(String name, DRTimeUnit timeUnit, String firstParent, String secondParent)
	{
		return new DateDurationFeatureTransform(name, timeUnit, firstParent, secondParent);
	}
	
	public FeatureTransform getCalendarTransform(String name, FeatureTransformType transformType, CalendarEvents calendarEvents, DRTimeUnit timeUnit, int numberOfDays)
	{
		return new CalendarTransform(name, transformType, calendarEvents, timeUnit, numberOfDays);
	}
	
	/**
	 * Overload without numberOfDays; the transform then uses 0 days for
	 * EVENT_TYPE_NDAYS_FROM_CURRENT_DATE.
	 */
	public FeatureTransform getCalendarTransform(String name, FeatureTransformType transformType, CalendarEvents calendarEvents, DRTimeUnit timeUnit)
	{
		return new CalendarTransform(name, transformType, calendarEvents, timeUnit);
	}
	
	/**
	 * The function receives the full FeatureSource, and parents are stored for getParents and
	 * toString rather than handed to the function.
	 */
	public FeatureTransform getCustomTransform(String name, Function<FeatureSource,Feature> logic, String... parents)
	{
		return new CustomFeatureTransform(name, logic, parents);
	}
	
	
	/**
	 * transformType chooses between a 1.0/0.0 set-membership flag (INFLATED_VALUES) and masking
	 * set members as NaN (MASK_INFLATED_VALUES); other types give a null feature.
	 */
	public FeatureTransform getInflatedValuesTransform(String name, String parent, FeatureTransformType transformType, Set<Double> inflatedValues)
	{
		return new InflatedValuesTransform(name, parent, transformType, inflatedValues);
	}
}
