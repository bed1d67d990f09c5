package hidden.com.datarobot.fear.feature;

import hidden.com.datarobot.common.preprocessing.DataConversion;

/**
 * Implementation of feature that has a value type percentage.
 *
 * @see Feature.Type#PERCENTAGE
 */
public class PercentageFeature extends Feature {

    private final String original;
    private final double value;
    private final String stringValue;

    /**
     * Constructor for percentage feature.
     *
     * @param name         Name of the feature.
     * @param original original value
     */
    public PercentageFeature(String name, String original) {
        super(name);
        this.original = original;
        // Converted once at construction; a NaN result is what isMissingValue treats as missing.
        this.value = DataConversion.convertPercentage(original);
        // Text of the converted number rather than original, so an undefined value reads "NaN".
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

    @Override
    public Type getValueType() {
        return Type.PERCENTAGE;
    }

    @Override
    public Feature rename(String updatedName) {
        // Reconverts original so all three fields stay in step under the new name.
        return new PercentageFeature(updatedName, original);
    }

    @Override
    public boolean isMissingValue() {
        return Double.isNaN(getDoubleValue());
    }

    @Override
    public String toString() {
        return "PERCENTAGE: " + getDoubleValue();
    }
}
