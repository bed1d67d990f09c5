package hidden.com.datarobot.fear.rolling.stats;

import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.fear.CalendarEvents;
import hidden.com.datarobot.fear.WindowUtil;
import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.MissingFeature;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.rolling.ExecutionParams;
import hidden.com.datarobot.fear.rolling.RollingBasedFeature;
import hidden.com.datarobot.fear.rolling.params.NaiveExecutionParams;
import hidden.com.datarobot.fear.tuples.Tuples;
import hidden.com.datarobot.fear.util.ArrayDequeWithGet;

import java.util.Set;

/**
 *
 *  Assume that the y would take the same value as it was for the same period in the past. This implementation searches
 *  for actual values that occurred specific steps from the instance timestamp  in the past.
 */
public class NaivePrediction extends RollingFeature {
    private static final long serialVersionUID = 1L;

    public static final double RARE_EVENT_CUTOFF = 0.9;

    private final CalendarEvents calendarEvents;
    private final Tuples.FDW fdw;

    /**
     * Both deques keep the base window's insertion order. The event-free one holds only rows whose
     * timestamp has no calendar event for their series.
     */
    private final ArrayDequeWithGet<FeatureSource> windowWithoutCalendarEvents = new ArrayDequeWithGet<>();
    private final ArrayDequeWithGet<FeatureSource> windowWithCalendarEvents = new ArrayDequeWithGet<>();

    public NaivePrediction(final String parent, final CalendarEvents calendarEvents, final Tuples.FDW fdw) {
        setAggregates(parent);
        this.calendarEvents = calendarEvents;
        this.fdw = fdw;
    }

    @Override
    public void added(final FeatureSource features) {
        String seriesId = "";
        if (features.getSeriesId() != null) {
            seriesId = features.getSeriesId().getStringValue();
        }
        final long timestamp = features.getTimestamp().getMilliseconds();

        if (!calendarEvents.hasEvent(seriesId, timestamp)) {
            windowWithoutCalendarEvents.add(features);
        }
        windowWithCalendarEvents.add(features);
    }

    @Override
    public void removedFirst(final FeatureSource features) {
        // Rows are matched by reference against each deque's head. A row with an event was never
        // added to the event-free deque, so that deque's head stays in place and both stay aligned
        // with the base window.
        if (!windowWithoutCalendarEvents.isEmpty() && windowWithoutCalendarEvents.getFirst() == features) {
            windowWithoutCalendarEvents.removeFirst();
        }
        if (!windowWithCalendarEvents.isEmpty() && windowWithCalendarEvents.getFirst() == features) {
            windowWithCalendarEvents.removeFirst();
        }
    }

     /**
     * Get the instance from the recent past, look for the exact time x periods back, if that's not found, look for the
     * value in the neighbourhood. If it's still not found and fallback is enabled, get the last window value.
     */
    @Override
    public Feature execute(final ExecutionParams params, final FeatureSource features, final Set<Long> outputMask) {
        if (!(params instanceof NaiveExecutionParams)) {
            throw new IllegalArgumentException("Illegal execution params");
        }
        return calculate((NaiveExecutionParams) params, features.getTimestamp().getMilliseconds(), features.getHistoryEnd());
    }

    /**
     * The copy shares the calendar events and the FDW, and starts with empty windows.
     */
    @Override
    public RollingBasedFeature copy() {
        return new NaivePrediction(getAggregates()[0], calendarEvents, fdw);
    }

    private Feature calculate(final NaiveExecutionParams params, final long timestamp, final long historyEnd) {
        final ArrayDequeWithGet<FeatureSource> windowToUse;
        // NEVER uses all rows. IF_RARE uses event-free rows only when they make up at least the
        // cutoff share; for example, 9 event-free rows of 10 give 0.9, which meets a 0.9 cutoff.
        // Any other mode uses only event-free rows.
        switch (params.getRemoveSpecialEvents()) {
            case NEVER:
                windowToUse = windowWithCalendarEvents;
                break;
            case IF_RARE:
                if (!windowWithoutCalendarEvents.isEmpty()
                        && (double) windowWithoutCalendarEvents.size() / windowWithCalendarEvents.size() >= params.getRareEventCutoff()) {
                    windowToUse = windowWithoutCalendarEvents;
                } else {
                    windowToUse = windowWithCalendarEvents;
                }
                break;
            default:
                windowToUse = windowWithoutCalendarEvents;
        }

        Feature value = new MissingFeature(params.getFeatureName());

        FeatureSource valueSource = null;
        // Passing this check means getLast() cannot fail. Rows on calendar events are looked up
        // too where the mode uses them.
        if (!windowToUse.isEmpty()) {
            if (params.getPeriods() != null) {
                for (final Tuples.TimeDelta period : params.getPeriods()) {
                    long desiredNaiveDate = TimeUtils.find(timestamp, period, false);

                    // Check if we're exceeding the last value
                    while (desiredNaiveDate > windowToUse.getLast().getTimestamp().getMilliseconds()) {
                        desiredNaiveDate = TimeUtils.find(desiredNaiveDate, period, false);
                    }

                    // Look for the previous value, or return the found previous
                    valueSource = WindowUtil.findPreviousValueRecursive(windowToUse, desiredNaiveDate,
                            (long) (params.getTolerance() * period.getApproxDuration()), false, false, period,
                            WindowUtil.AsofDirection.NEAREST);

                    // If no value was found, try the next period
                    if (valueSource != null || params.isExtractFlags()) {
                        break;
                    }
                }

                // If naive output is missing, fallback to naive prediction
                if (valueSource == null && params.hasFallbackToSimpleNaive()) {
                    valueSource = windowToUse.getLast();
                }
            } else {
                valueSource = windowToUse.getLast();
            }
        }
        // Only use the found value if it lies within the feature derivation window from the history end
        if (valueSource != null
                && (historyEnd - valueSource.getTimestamp().getMilliseconds()) <= fdw.getSizeInMilliseconds()) {
            value = valueSource.getFirst().rename(params.getFeatureName());
        }
        if (params.isExtractFlags()) {
            final double numericValue = value.isMissingValue() ? 1 : 0;
            value = new NumericFeature(params.getFeatureName(), numericValue);
        }

        return value;
    }
}
