package hidden.com.datarobot.fear;

import hidden.com.datarobot.common.DRDataInputStream;
import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.fear.params.Calendar;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Calendar events, each for every series or for one series id. Events and looked-up timestamps
 * are aligned to the unit the events were read with, so with DAY an event matches every timestamp
 * of its day. Where two events fall on the same aligned time, the first one read is kept.
 */
public class CalendarEvents implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Series key of the events that hold for every series.
     */
    private static final String ALL_SERIES = "";

    public static class CalendarEvent implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Start of the event, in epoch milliseconds aligned to the unit.
         */
        public final long start;
        public final String type;

        CalendarEvent(long start, String type) {
            this.start = start;
            this.type = type;
        }
    }

    private final DRTimeUnit unit;
    private final boolean isSeriesIdNumeric;
    private final Map<String, TreeMap<Long, CalendarEvent>> seriesToEvents = new HashMap<>();

    private CalendarEvents(DRTimeUnit unit, boolean isSeriesIdNumeric) {
        this.unit = unit;
        this.isSeriesIdNumeric = isSeriesIdNumeric;
    }

    /**
     * Reads an int count, then for each event its start as a long (epoch milliseconds, UTC), its
     * type as a string and the series id it holds for as a string (empty: every series).
     */
    public static CalendarEvents initializeFromBinary(DRDataInputStream dis, DRTimeUnit unit) throws IOException {
        CalendarEvents events = new CalendarEvents(unit, false);
        int count = dis.readInt();
        for (int i = 0; i < count; i++) {
            long start = dis.readLong();
            String type = dis.readString();
            events.add(dis.readString(), start, type);
        }
        return events;
    }

    /**
     * Builds the events of a JSON calendar: its dates are numbers whose digits are the date in
     * its format (20200102 with "%Y%m%d"), event_csd gives each event's series id (none or null:
     * every series). With a numeric series id, "1.0" and "1" name the same series.
     */
    public static CalendarEvents initializeFromParams(Calendar calendar, DRTimeUnit unit, boolean isSeriesIdNumeric) {
        CalendarEvents events = new CalendarEvents(unit, isSeriesIdNumeric);
        String format = calendar.getDatetimeFormat();
        for (int i = 0; i < calendar.size(); i++) {
            String seriesId = calendar.eventCsd == null ? null : calendar.eventCsd[i];
            events.add(seriesId, TimeUtils.toMilliseconds(calendar.eventDates[i], format), calendar.eventTypes[i]);
        }
        return events;
    }

    private void add(String seriesId, long start, String type) {
        long aligned = TimeUtils.align(start, unit);
        seriesToEvents.computeIfAbsent(seriesKey(seriesId), k -> new TreeMap<>())
                .putIfAbsent(aligned, new CalendarEvent(aligned, type));
    }

    private String seriesKey(String seriesId) {
        if (seriesId == null || seriesId.isEmpty()) {
            return ALL_SERIES;
        }
        if (isSeriesIdNumeric) {
            try {
                double value = Double.parseDouble(seriesId);
                if (value == Math.rint(value) && !Double.isInfinite(value)) {
                    return Long.toString((long) value);
                }
            } catch (NumberFormatException e) {
                // not a number: kept as it is
            }
        }
        return seriesId;
    }

    public boolean hasEvent(String seriesId, long timestamp) {
        return getEvent(seriesId, timestamp) != null;
    }

    /**
     * The event at the timestamp's aligned time, for the series or for every series; null if
     * none.
     */
    public CalendarEvent getEvent(String seriesId, long timestamp) {
        long aligned = TimeUtils.align(timestamp, unit);
        CalendarEvent event = events(seriesId).get(aligned);
        return event != null ? event : events(ALL_SERIES).get(aligned);
    }

    /**
     * The latest event before the timestamp's aligned time; null if none.
     */
    public CalendarEvent getPreviousEventButNotCurrent(String seriesId, long timestamp) {
        long aligned = TimeUtils.align(timestamp, unit);
        Map.Entry<Long, CalendarEvent> own = events(seriesId).lowerEntry(aligned);
        Map.Entry<Long, CalendarEvent> all = events(ALL_SERIES).lowerEntry(aligned);
        if (own == null || all == null) {
            return own != null ? own.getValue() : all != null ? all.getValue() : null;
        }
        return own.getKey() >= all.getKey() ? own.getValue() : all.getValue();
    }

    /**
     * The earliest event after the timestamp's aligned time; null if none.
     */
    public CalendarEvent getNextEventButNotCurrent(String seriesId, long timestamp) {
        long aligned = TimeUtils.align(timestamp, unit);
        Map.Entry<Long, CalendarEvent> own = events(seriesId).higherEntry(aligned);
        Map.Entry<Long, CalendarEvent> all = events(ALL_SERIES).higherEntry(aligned);
        if (own == null || all == null) {
            return own != null ? own.getValue() : all != null ? all.getValue() : null;
        }
        return own.getKey() <= all.getKey() ? own.getValue() : all.getValue();
    }

    private TreeMap<Long, CalendarEvent> events(String seriesId) {
        return seriesToEvents.getOrDefault(seriesKey(seriesId), new TreeMap<>());
    }
}
