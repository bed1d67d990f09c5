package hidden.com.datarobot.fear.feature;

/**
 * Implementation of feature that has a value type number.
 *
 * @see Feature.Type#NUMERIC
 */
public class NumericFeature extends Feature {

    private final double value;

    /**
     * Constructor for numeric feature.
     *
     * @param name  Name of the feature.
     * @param value Value of the feature.
     */
    public NumericFeature(String name, double value) {
        super(name);
        // Stored as given, with no range check.
        this.value = value;
    }

    @Override
    public Type getValueType() {
        return Type.NUMERIC;
    }

    @Override
    public Feature rename(String updatedName) {
        return new NumericFeature(updatedName, value);
    }

    /**
     * Checks if the value is NaN.
     *
     * @return true if value NaN.
     */
    @Override
    public boolean isMissingValue() {
        // Only NaN counts as missing; zero and infinities are ordinary values.
        return Double.isNaN(value);
    }

    @Override
    public double getDoubleValue() {
        return value;
    }

    @Override
    public Feature reset() {
        // Keeps the name and clears the value to NaN, so the result reports isMissingValue true.
        return new NumericFeature(getName(), Double.NaN);
    }

    @Override
    public String toString() {
        return "NUMERIC: " + getDoubleValue();
    }
}
