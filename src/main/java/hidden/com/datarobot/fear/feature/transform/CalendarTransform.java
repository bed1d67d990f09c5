/*
 * Derives calendar-event features for one row from the row's timestamp and optional series id
 * rather than from parent features, since it passes no parents to the base class. The configured
 * transform type chooses which lookup to run on the shared CalendarEvents object and how the event
 * found becomes a feature. Duration types give a numeric distance to the event start in timeUnit
 * units. Type cases give the event's type string or "empty". The flag case gives 1.0 or 0.0.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.fear.CalendarEvents;
import hidden.com.datarobot.fear.FeatureTransformType;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.feature.StringFeature;

class CalendarTransform extends BaseFeatureTransform implements FeatureTransform
{
	private static final long	serialVersionUID	= 1L;
	
	private final FeatureTransformType	transformType;
	private final CalendarEvents		calendarEvents;
	private final DRTimeUnit			timeUnit;
	private final int					numberOfDays;
	
	CalendarTransform(String name, FeatureTransformType transformType, CalendarEvents calendarEvents,
			DRTimeUnit timeUnit, int numberOfDays)
	{
		super(name);
		this.transformType = transformType;
		this.calendarEvents = calendarEvents;
		this.timeUnit = timeUnit;
		this.numberOfDays = numberOfDays;
	}
	
	CalendarTransform(String name, FeatureTransformType transformType, CalendarEvents calendarEvents,
			DRTimeUnit timeUnit)
	{
		this(name, transformType, calendarEvents, timeUnit, 0);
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
		long timestamp = features.getTimestamp().getMilliseconds();

		// A null series id falls back to the empty string, so the lookups below always receive a
		// non-null key.
		String seriesId = "";
		
		if(features.getSeriesId() != null)
		{
			seriesId = features.getSeriesId().getStringValue();
		}
		
		Feature result = null;
		
		// Type values not listed fall through to default and leave result null, so callers must be
		// ready for a null feature.
		switch(transformType)
		{
		case DURATION_FROM_PREVIOUS_EVENT:
			result = getDuration(calendarEvents.getPreviousEventButNotCurrent(seriesId, timestamp), timestamp);
			break;
		case DURATION_TO_NEXT_EVENT:
			result = getDuration(calendarEvents.getNextEventButNotCurrent(seriesId, timestamp), timestamp);
			break;
		case PREVIOUS_EVENT_TYPE:
			result = getEventType(calendarEvents.getPreviousEventButNotCurrent(seriesId, timestamp), "empty");
			break;
		case NEXT_EVENT_TYPE:
			result = getEventType(calendarEvents.getNextEventButNotCurrent(seriesId, timestamp), "empty");
			break;
		case EVENT_TYPE:
			result = getEventType(calendarEvents.getEvent(seriesId, timestamp), "empty");
			break;
		case EVENT_TYPE_NDAYS_FROM_CURRENT_DATE:
			// The event is looked up at a timestamp computed by TimeUtils.find from numberOfDays
			// days; with the four-argument constructor numberOfDays is 0.
			result = getEventType(calendarEvents.getEvent(seriesId, TimeUtils.find(timestamp, numberOfDays, DRTimeUnit.DAY, true)), "empty");
			break;
		case EVENT_FLAG:
			// The timestamp is aligned to timeUnit before the lookup, so the flag is 1.0 when an
			// event exists at the aligned instant and 0.0 otherwise.
			result = new NumericFeature(getFeatureName(), calendarEvents.getEvent(seriesId, TimeUtils.align(timestamp, timeUnit)) == null ? 0.0 : 1.0);
			break;
		default:
			break;
		}
		
		return result;
	}
	
	private Feature getDuration(CalendarEvents.CalendarEvent event, long timestamp)
	{
		// Math.abs makes the distance non-negative for both previous and next events, and a
		// missing event gives NaN instead of null; if approx() returned 3600000, a gap of 7200000
		// ms would give 2.0.
		return new NumericFeature(getFeatureName(), event == null ? Double.NaN : (double) Math.abs(timestamp-event.start) / timeUnit.approx());
	}
	
	private Feature getEventType(CalendarEvents.CalendarEvent event, String emptyValue)
	{
		return new StringFeature(getFeatureName(), event == null ? emptyValue : event.type);
	}

	@Override
	public String toString()
	{
		return String.format("%s - CALENDAR(user_partition)", getFeatureName());
	}
	
}
