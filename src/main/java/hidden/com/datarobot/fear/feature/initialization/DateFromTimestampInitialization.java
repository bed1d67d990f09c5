/*
 * Derives a date feature from the record's timestamp instead of its string array. The timestamp is
 * first formatted to text with dateFormat, then handed to DateFeature together with that same
 * format.
 */
package hidden.com.datarobot.fear.feature.initialization;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.fear.feature.DateFeature;
import hidden.com.datarobot.fear.feature.Feature;

public class DateFromTimestampInitialization extends BaseFeatureInitialization implements FeatureInitialization {

    private final String dateFormat;

    DateFromTimestampInitialization(String name, String dateFormat) {
        super(name);
        this.dateFormat = dateFormat;
    }

    @Override
    public Feature.Type getType() {
        return Feature.Type.DATE;
    }

    @Override
    public String getName() {
        return getFeatureName();
    }

    @Override
    public Feature initialize(BaseDataStructure bsd) {
        // The same dateFormat feeds TimeUtils here and DateFeature below, so the string matches
        // the pattern it is read with.
        String date = TimeUtils.toFormat(bsd.timestamp, dateFormat);
        return new DateFeature(getName(), date, dateFormat);
    }

    @Override
    public String toString() {
        return String.format("%s - bsd.timestamp | %s", getName(), this.dateFormat);
    }
}
