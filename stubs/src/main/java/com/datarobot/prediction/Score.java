/*
 * Stand-in for the predictor API that exported models implement (the maker's library, not
 * served): only the members the program calls.
 */
package com.datarobot.prediction;

import java.util.Collections;
import java.util.List;

/**
 * A prediction with its explanations, and for a time-series prediction the row it belongs to.
 */
public class Score<T> {
    private final T score;
    private final List<Explanation> predictionExplanation;
    private String seriesId;
    private Long timestamp;
    private Long forecastPoint;
    private int forecastDistance;
    private Double lowerBound;
    private Double upperBound;

    public Score(T score, List<Explanation> predictionExplanation) {
        this.score = score;
        this.predictionExplanation = predictionExplanation == null ? Collections.emptyList() : predictionExplanation;
    }

    /**
     * A time-series prediction: timestamp and forecast point in epoch milliseconds; the bounds
     * are null unless intervals were asked for.
     */
    public Score(T score, String seriesId, long timestamp, long forecastPoint, int forecastDistance,
                 Double lowerBound, Double upperBound) {
        this(score, null);
        this.seriesId = seriesId;
        this.timestamp = timestamp;
        this.forecastPoint = forecastPoint;
        this.forecastDistance = forecastDistance;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public T getScore() {
        return score;
    }

    /**
     * Strongest first; empty when the row has none.
     */
    public List<Explanation> getPredictionExplanation() {
        return predictionExplanation;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getForecastPoint() {
        return forecastPoint;
    }

    public int getForecastDistance() {
        return forecastDistance;
    }

    public Double getLowerBound() {
        return lowerBound;
    }

    public Double getUpperBound() {
        return upperBound;
    }

    /**
     * One input column's contribution to the prediction.
     */
    public static class Explanation {
        private final String featureName;
        private final Object featureValue;
        private final double strength;

        public Explanation(String featureName, Object featureValue, double strength) {
            this.featureName = featureName;
            this.featureValue = featureValue;
            this.strength = strength;
        }

        public String getFeatureName() {
            return featureName;
        }

        public Object getFeatureValue() {
            return featureValue;
        }

        public double getStrength() {
            return strength;
        }
    }
}
