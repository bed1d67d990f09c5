package hidden.com.datarobot.fear.feature;

import hidden.com.datarobot.common.time.TimeUtils;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * Implementation of feature that has a value type date. The text is parsed once with its format
 * (a SimpleDateFormat pattern, in UTC); text that is empty or does not parse is a missing value,
 * and reading a date part of it throws IllegalStateException.
 *
 * @see Feature.Type#DATE
 */
public class DateFeature extends Feature {

    private static final long serialVersionUID = 1L;

    private final String value;
    private final String format;
    private final Long milliseconds;

    /**
     * Constructor for date feature.
     *
     * @param name   Name of the feature.
     * @param value  Text of the date.
     * @param format Format of the text.
     */
    public DateFeature(String name, String value, String format) {
        super(name);
        this.value = value;
        this.format = format;
        this.milliseconds = parse(value, format);
    }

    private static Long parse(String value, String format) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return TimeUtils.toMilliseconds(value, format);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public Type getValueType() {
        return Type.DATE;
    }

    @Override
    public Feature rename(String updatedName) {
        return new DateFeature(updatedName, value, format);
    }

    @Override
    public boolean isMissingValue() {
        return milliseconds == null;
    }

    @Override
    public String getStringValue() {
        return value;
    }

    /**
     * @return epoch milliseconds of the date
     */
    public long getMilliseconds() {
        if (milliseconds == null) {
            throw new IllegalStateException("Date [" + value + "] of [" + getName() + "] does not match format [" + format + "]");
        }
        return milliseconds;
    }

    private ZonedDateTime date() {
        return Instant.ofEpochMilli(getMilliseconds()).atZone(ZoneOffset.UTC);
    }

    public int getYear() {
        return date().getYear();
    }

    /**
     * @return 1 for January to 12 for December
     */
    public int getMonth() {
        return date().getMonthValue();
    }

    public int getDayOfMonth() {
        return date().getDayOfMonth();
    }

    /**
     * @return 1 for January 1st
     */
    public int getDayOfYear() {
        return date().getDayOfYear();
    }

    /**
     * @return 0 for Monday to 6 for Sunday
     */
    public int getDayOfWeek() {
        return date().getDayOfWeek().getValue() - 1;
    }

    public int getHourOfDay() {
        return date().getHour();
    }

    /**
     * @return the hour of the week, 0 at Monday midnight to 167
     */
    public int getHourOfWeek() {
        return getDayOfWeek() * 24 + getHourOfDay();
    }

    /**
     * Week of the year with weeks starting on Sunday; the days before the first Sunday are week 0,
     * as strftime's %U counts them.
     */
    public int getWeek() {
        ZonedDateTime date = date();
        int sundayBasedDay = date.getDayOfWeek().getValue() % 7;
        return (date.getDayOfYear() - 1 + 7 - sundayBasedDay) / 7;
    }
}
