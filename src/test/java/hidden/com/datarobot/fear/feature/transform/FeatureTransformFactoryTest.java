/*
 * Checks that FeatureTransformFactory builds transforms that read named features from a
 * FeatureSource and return one output feature: user formulas, text similarity, a string join and
 * type conversions. Each test builds a transform, feeds it a source from the helper, and compares
 * the double or string result.
 */
package hidden.com.datarobot.fear.feature.transform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.MissingFeature;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.com.datarobot.fear.feature.StringFeature;

import java.util.Map;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

class FeatureTransformFactoryTest {

    private final FeatureTransformFactory factory = new FeatureTransformFactory();

    /**
     * Adds each feature under its own name, which is the name a transform's parents or variable
     * map must use to reach it.
     */
    private static FeatureSource source(Feature... features) {
        FeatureSource source = new FeatureSource(null, null, null, 0);
        for (Feature feature : features) {
            source.add(feature.getName(), feature);
        }
        return source;
    }

    /**
     * Each row is formula; a; expected, with b fixed at 2. With a = 3, 2 ** a ** 2 gives 64, so **
     * groups from the left: (2**3)**2, not 2**9 = 512. a <= b == 1 gives 1, and 1 / (a - 3) gives
     * NaN rather than an infinity.
     */
    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {"a / b > 1; 3; 1", "a >= b; 1; 0", "a <= b == 1; 1; 1",
            "where(a != b, a ** 2, 0); 3; 9", "where(a < b, 1, 2); 3; 2", "2 ** a ** 2; 3; 64", "1 / (a - 3); 3; NaN"})
    void evaluatesUserFormulas(String formula, double a, double expected) {
        // The map binds formula variable a to feature x and b to feature y.
        FeatureTransform transform = factory.getUserTransform("f", formula, Map.of("a", "x", "b", "y"));
        Feature result = transform.transform(source(new NumericFeature("x", a), new NumericFeature("y", 2)));
        // JUnit's assertEquals with a delta counts NaN as equal to NaN, so the division-by-zero
        // row can pass.
        assertEquals(expected, result.getDoubleValue(), 1e-12);
    }

    @Test
    void comparesTextsAndJoinsInteractions() {
        FeatureTransform similarity = factory.getTextSimilarity("sim", "l", "r");
        // Term counts bb 2, cc 1 against bb 1, dd 1 give 2 / (sqrt 5 * sqrt 2) = 2 / sqrt 10,
        // which fits a cosine of counts that leaves out the one-letter token a.
        assertEquals(2 / Math.sqrt(10), similarity.transform(source(new StringFeature("l", "bb bb cc"),
                new StringFeature("r", "bb dd a"))).getDoubleValue(), 1e-12);
        // An empty text scores 0, not NaN.
        assertEquals(0.0, similarity.transform(source(new StringFeature("l", ""), new StringFeature("r", "bb")))
                .getDoubleValue());
        assertEquals("a_b", factory.getInteractionTransform("i", "_", "l", "r")
                .transform(source(new StringFeature("l", "a"), new StringFeature("r", "b"))).getStringValue());
    }

    @Test
    void convertsTypes() {
        Feature text = new StringFeature("t", " 12.7 ");
        Feature bad = new StringFeature("t", "abc");
        Feature whole = new NumericFeature("n", 3.0);
        Feature negative = new NumericFeature("n", -3.9);
        Feature missing = new MissingFeature("n");
        // In order: padded text parses to 12.7, unparsable text gives the -1 default but empty
        // text gives NaN, and text passes through with its spaces. 3.0 prints as 3, the int
        // conversions drop the fraction toward zero (12.7 to 12, -3.9 to -3), and missing or
        // unparsable input prints as an empty string.
        assertArrayEquals(new Object[]{12.7, -1.0, Double.NaN, 3.0, " 12.7 ", "3", "-3.9", "", "12", "", "-3", ""},
                new Object[]{
                        factory.getStringToNumericTransform("o", "t", -1).transform(source(text)).getDoubleValue(),
                        factory.getStringToNumericTransform("o", "t", -1).transform(source(bad)).getDoubleValue(),
                        factory.getStringToNumericTransform("o", "t", -1).transform(source(new StringFeature("t", "")))
                                .getDoubleValue(),
                        factory.getNumericToNumericTransform("o", "n").transform(source(whole)).getDoubleValue(),
                        factory.getStringToStringTransform("o", "t").transform(source(text)).getStringValue(),
                        factory.getDoubleToStringTransform("o", "n").transform(source(whole)).getStringValue(),
                        factory.getDoubleToStringTransform("o", "n").transform(source(negative)).getStringValue(),
                        factory.getDoubleToStringTransform("o", "n").transform(source(missing)).getStringValue(),
                        factory.getStringToIntToStringTransform("o", "t").transform(source(text)).getStringValue(),
                        factory.getStringToIntToStringTransform("o", "t").transform(source(bad)).getStringValue(),
                        factory.getIntToStringTransform("o", "n").transform(source(negative)).getStringValue(),
                        factory.getIntToStringTransform("o", "n").transform(source(missing)).getStringValue()});
    }
}
