package hidden.com.datarobot.fear.feature;

/**
 * Implementation of feature that has a value type text.
 *
 * @see Feature.Type#STRING
 */
public class StringFeature extends Feature {

    private static final long serialVersionUID = 1L;
    private final String value;

    /**
     * Constructor for string feature.
     *
     * @param name  Name of the feature.
     * @param value Value of the feature.
     */
    public StringFeature(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    public Type getValueType() {
        return Type.STRING;
    }

    @Override
    public Feature rename(String updatedName) {
        return new StringFeature(updatedName, value);
    }

    /**
     * Checks if the value empty or null.
     *
     * @return true if value empty or null otherwise false.
     */
    @Override
    public boolean isMissingValue() {
        // Null and empty both count as missing; a value of only spaces does not.
        return getStringValue() == null || getStringValue().isEmpty();
    }

    @Override
    public String getStringValue() {
        return value;
    }

    @Override
    public Feature reset() {
        // Resets to null, which isMissingValue reports as missing.
        return new StringFeature(getName(), null);
    }


    @Override
    public String toString() {
        // A null value prints as STRING: "null" with a trailing space.
        return "STRING: " + "\"" + getStringValue() + "\" ";
    }
}
