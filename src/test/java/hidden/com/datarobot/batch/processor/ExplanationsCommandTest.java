/*
 * Scores ROWS from stdin to stdout with --with_explanations placed ahead of each test's options,
 * and compares the whole output text. Each explanation adds a feature name, actual value and
 * strength column triple after the predictions.
 */
package hidden.com.datarobot.batch.processor;

import org.junit.jupiter.api.Test;

import static hidden.com.datarobot.batch.processor.CsvCommandTest.ROWS;
import static hidden.com.datarobot.batch.processor.CsvCommandTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Prediction explanations through --with_explanations.
 */
class ExplanationsCommandTest {
    static String score(String... args) throws Exception {
        String[] all = new String[args.length + 3];
        System.arraycopy(new String[]{"--input=-", "--output=-", "--with_explanations"}, 0, all, 0, 3);
        System.arraycopy(args, 0, all, 3, args.length);
        String[] result = run(ROWS, all);
        assertEquals("0", result[0], result[2]);
        return result[1].replace("\r\n", "\n");
    }

    @Test
    void regressionGivesTheStrongestFirst() throws Exception {
        // Strengths are coefficient times value under the fit noted at CsvCommandTest.ROWS, and
        // they are ordered by absolute size. Row 1 lists x2 at -2*2 = -4.0 before x1 at 1.5*1 =
        // 1.5. In row 3, x2 is 0, so x1 and x3 fill the two slots.
        assertEquals("PREDICTION,EXPLANATION_1_FEATURE_NAME,EXPLANATION_1_ACTUAL_VALUE,EXPLANATION_1_STRENGTH,"
                + "EXPLANATION_2_FEATURE_NAME,EXPLANATION_2_ACTUAL_VALUE,EXPLANATION_2_STRENGTH\n"
                + "9.0,x2,2,-4.0,x1,1,1.5\n9.0,x2,5,-10.0,x1,4,6.0\n10.25,x1,0.5,0.75,x3,-1,-0.5\n",
                score("--model_id=linear-regression", "--max_codes=2"));
    }

    @Test
    void classificationRowsInsideTheThresholdsHaveNone() throws Exception {
        // Only the second row gets an explanation; rows 1 and 3 keep their probabilities with
        // three empty cells for the one requested explanation.
        assertEquals("target_low_PREDICTION,target_mid_PREDICTION,target_high_PREDICTION,"
                + "EXPLANATION_1_FEATURE_NAME,EXPLANATION_1_ACTUAL_VALUE,EXPLANATION_1_STRENGTH\n"
                + "0.020950972397992207,0.5139803630125483,0.46506866458945945,,,\n"
                + "1.1561874067113797E-5,0.15446347917559203,0.8455249589503409,x1,4,4.0\n"
                + "0.16230811579828638,0.24213525577550288,0.5955566284262107,,,\n",
                score("--model_id=softmax-classification", "--max_codes=1", "--threshold_low=0.3", "--threshold_high=0.6"));
    }
}
