/*
 * Stand-in for the predictor API that exported models implement (the maker's library, not
 * served): only the members the program calls.
 */
package com.datarobot.prediction;

/**
 * How many explanations to compute, and for which rows: a row whose prediction lies between the
 * two thresholds gets none.
 */
public class ExplanationParams {
    private final int maxCodes;
    private final Double thresholdLow;
    private final Double thresholdHigh;

    public ExplanationParams(int maxCodes, Double thresholdLow, Double thresholdHigh) {
        this.maxCodes = maxCodes;
        this.thresholdLow = thresholdLow;
        this.thresholdHigh = thresholdHigh;
    }

    public int getMaxCodes() {
        return maxCodes;
    }

    public Double getThresholdLow() {
        return thresholdLow;
    }

    public Double getThresholdHigh() {
        return thresholdHigh;
    }
}
