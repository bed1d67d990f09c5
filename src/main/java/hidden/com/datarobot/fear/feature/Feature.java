package hidden.com.datarobot.fear.feature;

import java.io.Serializable;

/**
 * One named value of a row. Features are immutable: rename and reset return new features.
 */
public abstract class Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Value types of raw features, as PipelineUtils reads them by name from the parameters.
     */
    public enum Type {
        NUMERIC,
        STRING,
        DATE,
        CURRENCY,
        LENGTH,
        PERCENTAGE,
        MISSING
    }

    private final String name;

    /**
     * Constructor for feature.
     *
     * @param name Name of the feature.
     */
    protected Feature(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The same value under another name.
     *
     * @param updatedName Name of the new feature.
     * @return a new feature
     */
    public abstract Feature rename(String updatedName);

    /**
     * A feature of the same name whose value is missing. Unless a subclass keeps its own type,
     * this is a MissingFeature.
     *
     * @return a new feature
     */
    public Feature reset() {
        return new MissingFeature(getName());
    }

    /**
     * A feature with no numeric view, such as a string, reads NaN.
     *
     * @return the numeric value
     */
    public double getDoubleValue() {
        return Double.NaN;
    }

    /**
     * By default the text of the numeric value, so 2.0 reads "2.0" and NaN reads "NaN".
     *
     * @return the text value
     */
    public String getStringValue() {
        return String.valueOf(getDoubleValue());
    }

    public abstract boolean isMissingValue();

    public abstract Type getValueType();

    /**
     * Type and text value, for example "MISSING: ". Grouping by a feature uses this text.
     */
    @Override
    public String toString() {
        return getValueType() + ": " + getStringValue();
    }
}
