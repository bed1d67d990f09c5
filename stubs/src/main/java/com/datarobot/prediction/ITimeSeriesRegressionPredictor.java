/*
 * Stand-in for the predictor API that exported models implement (the maker's library, not
 * served): only the members the program calls.
 */
package com.datarobot.prediction;

import java.util.List;
import java.util.Map;

public interface ITimeSeriesRegressionPredictor extends IPredictorInfo {
    /**
     * Scores the rows of one or more series, history rows included, and returns one score for
     * every predicted row.
     */
    List<Score<Double>> score(List<? extends Map<String, ?>> rows, TimeSeriesOptions options);

    /**
     * Facts about the model, such as "Effective-FDW" or "Is-Cross-Series".
     */
    Map<String, String> getModelInfo();

    /**
     * Null for a model of a single series.
     */
    String getSeriesIdColumnName();

    String getDateColumnName();

    /**
     * The SimpleDateFormat pattern of the date column.
     */
    String getDateFormat();

    /**
     * The unit count and the unit name, for example (1, "DAY").
     */
    Map.Entry<Integer, String> getTimeStep();
}
