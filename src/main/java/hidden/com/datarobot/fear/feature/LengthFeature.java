package hidden.com.datarobot.fear.feature;

import hidden.com.datarobot.common.preprocessing.DataConversion;

/**
 * Implementation of feature that has a value type length.
 *
 * @see Feature.Type#LENGTH
 */
public class LengthFeature extends Feature {

    private final String original;
    private final double value;
    private final String stringValue;

    /**
     * Constructor for length feature.
     *
     * @param name         Name of the feature.
     * @param original original value
     */
    public LengthFeature(String name, String original) {
        super(name);
        this.original = original;
        // Converted once here; getters never reparse, and a NaN result is what isMissingValue
        // treats as missing.
        this.value = DataConversion.convertLength(original);
        // Cached text of the converted number, not of original, so an undefined length reads
        // "NaN".
        this.stringValue = String.valueOf(value);
    }

    @Override
    public double getDoubleValue() {
        return this.value;
    }


    @Override
    public String getStringValue() {
        return stringValue;

    }

    public String getOriginal() {
        return original;
    }

    @Override
    public Type getValueType() {
        return Type.LENGTH;
    }

    @Override
    public Feature rename(String updatedName) {
        // Rebuilds from original, so value and stringValue are recomputed to match.
        return new LengthFeature(updatedName, original);
    }

    /**
     * Checks if the converted value is undefined.
     *
     * @return true if converted value is NaN otherwise false
     */
    @Override
    public boolean isMissingValue() {
        return Double.isNaN(getDoubleValue());
    }

    @Override
    public String toString() {
        return "LENGTH: " + getDoubleValue();
    }
}
