package hidden.com.datarobot.fear.feature;

/**
 * Implementation of feature that represent a missing value.
 *
 * @see Feature.Type#MISSING
 */
public class MissingFeature extends Feature {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for missing feature.
     *
     * @param name Name of the feature.
     */
    public MissingFeature(String name) {
        super(name);
    }

    @Override
    public Type getValueType() {
        return Type.MISSING;
    }

    @Override
    public Feature rename(String updatedName) {
        // Renaming keeps the feature missing; only the name carries over.
        return new MissingFeature(updatedName);
    }

    /**
     * Fixed NaN and empty string, so both the numeric and text views read as absent.
     */
    @Override
    public double getDoubleValue() {
        return Double.NaN;
    }

    @Override
    public String getStringValue() {
        return "";
    }

    /**
     * Checks if value is missing.
     *
     * @return Always true since feature has missing value type.
     */
    @Override
    public boolean isMissingValue() {
        return true;
    }
}
