package hidden.com.datarobot.fear.feature;

import hidden.com.datarobot.common.preprocessing.DataConversion;

/**
 * Implementation of feature that has a value type currency. The amount is read from the text
 * without its currency symbol (the format) and its thousands separators, so "$1,234.50" with "$"
 * gives 1234.5; text that holds no amount gives NaN.
 *
 * @see Feature.Type#CURRENCY
 */
public class CurrencyFeature extends Feature {

    private static final long serialVersionUID = 1L;

    private final String original;
    private final String format;
    private final double value;

    /**
     * Constructor for currency feature.
     *
     * @param name     Name of the feature.
     * @param original original value
     * @param format   the currency symbol
     */
    public CurrencyFeature(String name, String original, String format) {
        super(name);
        this.original = original;
        this.format = format;
        String amount = original;
        if (amount != null) {
            if (format != null && !format.isEmpty()) {
                amount = amount.replace(format, "");
            }
            amount = amount.replace(",", "");
        }
        this.value = DataConversion.convertNonstandardNa(amount);
    }

    @Override
    public double getDoubleValue() {
        return value;
    }

    @Override
    public Type getValueType() {
        return Type.CURRENCY;
    }

    @Override
    public Feature rename(String updatedName) {
        return new CurrencyFeature(updatedName, original, format);
    }

    @Override
    public boolean isMissingValue() {
        return Double.isNaN(value);
    }
}
