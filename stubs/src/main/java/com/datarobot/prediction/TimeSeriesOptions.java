/*
 * Stand-in for the predictor API that exported models implement (the maker's library, not
 * served): only the members the program calls.
 */
package com.datarobot.prediction;

/**
 * What to predict for a time-series model: rows after a forecast point (null means after the
 * last row with a known target), or historical predictions between a start and an end date.
 */
public class TimeSeriesOptions {
    private final String forecastPoint;
    private final String predictionStartDate;
    private final String predictionEndDate;
    private final boolean withIntervals;
    private final int intervalLength;

    public TimeSeriesOptions(String forecastPoint, String predictionStartDate, String predictionEndDate,
                             boolean withIntervals, int intervalLength) {
        this.forecastPoint = forecastPoint;
        this.predictionStartDate = predictionStartDate;
        this.predictionEndDate = predictionEndDate;
        this.withIntervals = withIntervals;
        this.intervalLength = intervalLength;
    }

    public String getForecastPoint() {
        return forecastPoint;
    }

    public String getPredictionStartDate() {
        return predictionStartDate;
    }

    public String getPredictionEndDate() {
        return predictionEndDate;
    }

    public boolean isWithIntervals() {
        return withIntervals;
    }

    /**
     * Percent of the spread the interval covers, 1 to 99.
     */
    public int getIntervalLength() {
        return intervalLength;
    }
}
