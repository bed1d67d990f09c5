/*
 * Evaluates a formula written over named variables, each bound to a parent feature, and emits the
 * numeric result as a new feature. The constructor takes the parent list from the values of the
 * variable-to-feature map. Each transform call indexes the incoming features by name and builds an
 * exp4j expression with extra comparison, power and division operators plus a three-argument where
 * function. It then sets each variable from its feature's double value and evaluates. An infinite
 * result is reported as NaN.
 */
package hidden.com.datarobot.fear.feature.transform;

import hidden.com.datarobot.fear.feature.Feature;
import hidden.com.datarobot.fear.feature.FeatureSource;
import hidden.com.datarobot.fear.feature.NumericFeature;
import hidden.net.objecthunter.exp4j.Expression;
import hidden.net.objecthunter.exp4j.ExpressionBuilder;
import hidden.net.objecthunter.exp4j.function.Function;
import hidden.net.objecthunter.exp4j.operator.Operator;

import java.util.HashMap;
import java.util.Map;

class UserDefinedFeatureTransform extends BaseFeatureTransform implements FeatureTransform {
    private final String formula;
    /**
     * Maps each formula variable name to the name of the feature that supplies its value; the
     * map's values become the parents.
     */
    private final Map<String, String> varToFeature;


    UserDefinedFeatureTransform(final String name, String formula, Map<String, String> varToFeature) {
        super(name, extractParents(varToFeature));
        this.formula = formula;
        this.varToFeature = varToFeature;
    }

    @Override
    public String getName() {
        return getFeatureName();
    }

    @Override
    public String[] getParents() {
        return super.getParents();
    }

    @Override
    public Feature transform(final FeatureSource features) {
        // Lets variables be resolved by feature name wherever the feature sits in the source, so
        // every feature named in varToFeature must be present here.
        Map<String, Feature> featuresMap = new HashMap<>();
        for (String f : features.getFeatureNames()) {
            featuresMap.put(f, features.get(f));
        }

        double output;
        // Comparisons return 1 for true and 0 for false and share priority 499, below division
        // (1000) and ** (9999), so "a / 2 > b ** 2" compares a/2 with b squared.
        Operator gteq = new Operator(">=", 2, true, 499) {
            @Override
            public double apply(double[] values) {
                if (values[0] >= values[1]) {
                    return 1d;
                }
                return 0d;
            }
        };

        // With a NaN operand every comparison gives 0 except this one, which gives 1.
        Operator noteq = new Operator("!=", 2, true, 499) {
            @Override
            public double apply(double[] values) {
                if (values[0] != values[1]) {
                    return 1d;
                }
                return 0d;
            }
        };

        Operator eq = new Operator("==", 2, true, 499) {
            @Override
            public double apply(double[] values) {
                if (values[0] == values[1]) {
                    return 1d;
                }
                return 0d;
            }
        };

        Operator gt = new Operator(">", 2, true, 499) {
            @Override
            public double apply(double[] values) {
                if (values[0] > values[1]) {
                    return 1d;
                }
                return 0d;
            }
        };

        Operator ls = new Operator("<", 2, true, 499) {
            @Override
            public double apply(double[] values) {
                if (values[0] < values[1]) {
                    return 1d;
                }
                return 0d;
            }
        };

        Operator lseq = new Operator("<=", 2, true, 499) {
            @Override
            public double apply(double[] values) {
                if (values[0] <= values[1]) {
                    return 1d;
                }
                return 0d;
            }
        };

        // ** is declared left-associative, so 2 ** 3 ** 2 evaluates as (2 ** 3) ** 2 = 64.
        Operator pow = new Operator("**", 2, true, 9999) {
            @Override
            public double apply(double[] values) {
                return Math.pow(values[0], values[1]);
            }
        };

        Operator division = new Operator("/", 2, true, 1000) {
            @Override
            public double apply(double[] values) {
                return values[0] / values[1];
            }
        };

        // A fresh expression is built on every call, declaring the custom operators, where, and
        // exactly the variable names found in varToFeature.
        Expression expression = new ExpressionBuilder(formula)
                .operator(gteq)
                .operator(gt)
                .operator(eq)
                .operator(noteq)
                .operator(ls)
                .operator(division)
                .operator(lseq)
                .operator(pow)
                .function(new Function("where", 3) {
                    @Override
                    public double apply(double... doubles) {
                        // Returns the second argument only when the condition equals exactly 1, as
                        // the comparisons produce; any other value, such as 0, 0.5 or NaN, selects
                        // the third. For example, where(x > 0, x, 0) yields x for positive x and 0
                        // otherwise.
                        return doubles[0] == 1 ? doubles[1] : doubles[2];
                    }
                })
                .variables(varToFeature.keySet())
                .build();

        // Every declared variable is set before evaluate, each from its mapped feature's double
        // value.
        for (String varName : varToFeature.keySet()) {
            expression.setVariable(varName, featuresMap.get(varToFeature.get(varName)).getDoubleValue());
        }
        output = expression.evaluate();
        // Division by zero such as 1 / 0 gives Infinity, which becomes NaN; a NaN produced by the
        // formula passes through unchanged.
        if (Double.isInfinite(output)) {
            output = Double.NaN;
        }
        return new NumericFeature(getFeatureName(), output);
    }

    /**
     * Parents follow the map's value iteration order, and a feature bound to two variables appears
     * twice.
     */
    private static String[] extractParents(Map<String, String> varToFeature) {
        return varToFeature.values().toArray(new String[]{});
    }


    @Override
    public String toString() {
        // Prints the raw formula rather than the resolved parent names.
        return String.format("%s - %s", getFeatureName(), formula);
    }
}
