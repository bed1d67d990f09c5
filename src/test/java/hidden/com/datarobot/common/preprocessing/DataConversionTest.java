/*
 * Checks three text-to-double conversions: a number after trimming, a length in feet and inches
 * returned in inches, and a percentage without its sign. Null, empty text, missing markers such as
 * NULL, and text that does not parse all give NaN.
 */
package hidden.com.datarobot.common.preprocessing;

import org.junit.jupiter.api.Test;

import static hidden.com.datarobot.common.preprocessing.DataConversion.convertLength;
import static hidden.com.datarobot.common.preprocessing.DataConversion.convertNonstandardNa;
import static hidden.com.datarobot.common.preprocessing.DataConversion.convertPercentage;
import static org.junit.jupiter.api.Assertions.assertEquals;

class DataConversionTest {

    @Test
    void convertsNumbersAndGivesNaNForMissingOrOtherText() {
        assertEquals(2.5, convertNonstandardNa(" 2.5 "));
        assertEquals(Double.NaN, convertNonstandardNa("NULL"));
        assertEquals(Double.NaN, convertNonstandardNa("abc"));
        assertEquals(Double.NaN, convertNonstandardNa(null));

        // 6 feet 2 inches is 6 * 12 + 2 = 74 inches; a lone foot mark or a lone inch mark also
        // parses.
        assertEquals(74.0, convertLength("6' 2\""));
        assertEquals(72.0, convertLength("6'"));
        assertEquals(2.5, convertLength("2.5\""));
        assertEquals(Double.NaN, convertLength("6 ft"));
        assertEquals(Double.NaN, convertLength(""));

        assertEquals(12.5, convertPercentage("12.5%"));
        assertEquals(-3.0, convertPercentage("-3"));
        // A bare percent sign has no number, so it gives NaN.
        assertEquals(Double.NaN, convertPercentage("%"));
        assertEquals(Double.NaN, convertPercentage("n/a"));
    }
}
