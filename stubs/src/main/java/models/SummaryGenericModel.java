/*
 * Stand-in model (exported models are not part of this code): a generic model that scores a
 * whole chunk at once, giving for each row the sum of x1, x2, x3 and the name of the largest.
 */
package models;

import com.datarobot.prediction.IGenericPredictor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SummaryGenericModel extends LinearModel implements IGenericPredictor {
    private static final String[] OUTPUTS = {"SUM", "LARGEST"};

    @Override
    public String getModelId() {
        return "summary-generic";
    }

    @Override
    public List<LinkedHashMap<String, ?>> scoreToMap(List<? extends Map<String, ?>> rows) {
        List<LinkedHashMap<String, ?>> result = new ArrayList<>(rows.size());
        for (Map<String, ?> row : rows) {
            double sum = 0;
            String largest = null;
            double max = Double.NEGATIVE_INFINITY;
            for (String column : COLUMNS) {
                double value = value(row, column);
                sum += value;
                if (value > max) {
                    max = value;
                    largest = column;
                }
            }
            LinkedHashMap<String, Object> output = new LinkedHashMap<>();
            output.put(OUTPUTS[0], sum);
            output.put(OUTPUTS[1], largest);
            result.add(output);
        }
        return result;
    }

    @Override
    public String[] getClassLabels() {
        return OUTPUTS.clone();
    }
}
