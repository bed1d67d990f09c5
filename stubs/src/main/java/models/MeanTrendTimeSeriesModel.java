/*
 * Stand-in model (exported models are not part of this code): a multiseries time-series
 * regression model over daily rows of date (yyyy-MM-dd), series and sales. It forecasts a row from
 * the last three known sales of its own series up to the forecast point: their mean plus the
 * forecast distance times their average daily change.
 */
package models;

import com.datarobot.prediction.ITimeSeriesRegressionPredictor;
import com.datarobot.prediction.Score;
import com.datarobot.prediction.TimeSeriesOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MeanTrendTimeSeriesModel implements ITimeSeriesRegressionPredictor {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int WINDOW = 3;

    @Override
    public String getModelId() {
        return "mean-trend-time-series";
    }

    @Override
    public Map<String, String> getModelInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("Effective-FDW", "(0," + WINDOW + ")");
        info.put("Is-Cross-Series", "false");
        info.put("Is-Traditional-Time-Series", "false");
        return info;
    }

    @Override
    public String getSeriesIdColumnName() {
        return "series";
    }

    @Override
    public String getDateColumnName() {
        return "date";
    }

    @Override
    public String getDateFormat() {
        return "yyyy-MM-dd";
    }

    @Override
    public Map.Entry<Integer, String> getTimeStep() {
        return new AbstractMap.SimpleImmutableEntry<>(1, "DAY");
    }

    /**
     * With a start and an end date, every row from the start up to (not including) the end is
     * predicted one day ahead. Otherwise the rows after the forecast point are predicted; without
     * one, after the last row of the series with known sales.
     */
    @Override
    public List<Score<Double>> score(List<? extends Map<String, ?>> rows, TimeSeriesOptions options) {
        Map<String, List<Map<String, ?>>> series = new LinkedHashMap<>();
        for (Map<String, ?> row : rows) {
            series.computeIfAbsent((String) row.get(getSeriesIdColumnName()), id -> new ArrayList<>()).add(row);
        }
        boolean historical = options.getPredictionStartDate() != null && options.getPredictionEndDate() != null;
        long start = historical ? parse(options.getPredictionStartDate()) : 0;
        long end = historical ? parse(options.getPredictionEndDate()) : 0;
        Long givenForecastPoint = options.getForecastPoint() == null ? null : parse(options.getForecastPoint());
        List<Score<Double>> result = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, ?>>> entry : series.entrySet()) {
            long[] timestamps = new long[entry.getValue().size()];
            Long forecastPoint = givenForecastPoint;
            for (int i = 0; i < timestamps.length; i++) {
                timestamps[i] = parse((String) entry.getValue().get(i).get(getDateColumnName()));
                if (givenForecastPoint == null && !historical && sales(entry.getValue().get(i)) != null) {
                    forecastPoint = timestamps[i];
                }
            }
            for (long timestamp : timestamps) {
                long rowForecastPoint;
                if (historical) {
                    if (timestamp < start || timestamp >= end) {
                        continue;
                    }
                    rowForecastPoint = timestamp - DAY;
                } else if (forecastPoint != null && timestamp > forecastPoint) {
                    rowForecastPoint = forecastPoint;
                } else {
                    continue;
                }
                Score<Double> score = forecast(entry.getKey(), entry.getValue(), timestamps, timestamp, rowForecastPoint, options);
                if (score != null) {
                    result.add(score);
                }
            }
        }
        return result;
    }

    /**
     * Null when the series has no known sales up to the forecast point. The interval spans the
     * range of the known values, scaled by the interval length in percent.
     */
    private Score<Double> forecast(String seriesId, List<Map<String, ?>> rows, long[] timestamps, long timestamp,
                                   long forecastPoint, TimeSeriesOptions options) {
        List<Double> known = new ArrayList<>();
        for (int i = 0; i < timestamps.length; i++) {
            if (sales(rows.get(i)) != null && timestamps[i] <= forecastPoint) {
                known.add(sales(rows.get(i)));
            }
        }
        if (known.isEmpty()) {
            return null;
        }
        List<Double> last = known.subList(Math.max(0, known.size() - WINDOW), known.size());
        double mean = 0;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (double value : last) {
            mean += value / last.size();
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        double trend = last.size() > 1 ? (last.get(last.size() - 1) - last.get(0)) / (last.size() - 1) : 0;
        int distance = (int) ((timestamp - forecastPoint) / DAY);
        double prediction = mean + distance * trend;
        Double low = null;
        Double high = null;
        if (options.isWithIntervals()) {
            double halfWidth = (max - min) * options.getIntervalLength() / 100.0;
            low = prediction - halfWidth;
            high = prediction + halfWidth;
        }
        return new Score<>(prediction, seriesId, timestamp, forecastPoint, distance, low, high);
    }

    private static Double sales(Map<String, ?> row) {
        Object value = row.get("sales");
        return value == null || value.toString().isEmpty() ? null : Double.parseDouble(value.toString());
    }

    private long parse(String date) {
        SimpleDateFormat format = new SimpleDateFormat(getDateFormat(), Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Date [" + date + "] does not match " + getDateFormat());
        }
    }
}
