package hidden.com.datarobot.fear.feature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The features of one row that a transform or a rolling statistic reads, in the order of its
 * parents, with the row's timestamp, series id, weight and history end. A feature is found by its
 * position or by the name it was added under.
 */
public class FeatureSource implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> names = new ArrayList<>();
    private final List<Feature> features = new ArrayList<>();
    private final DateFeature timestamp;
    private final Feature seriesId;
    private final Feature weight;
    private final long historyEnd;

    /**
     * @param timestamp  the row's date feature
     * @param seriesId   the row's series id feature, or null for a single series
     * @param weight     the row's weight feature, or null without weights
     * @param historyEnd the last history timestamp the row may see: a history row's own timestamp,
     *                   a row to score's history end
     */
    public FeatureSource(DateFeature timestamp, Feature seriesId, Feature weight, long historyEnd) {
        this.timestamp = timestamp;
        this.seriesId = seriesId;
        this.weight = weight;
        this.historyEnd = historyEnd;
    }

    public void add(String name, Feature feature) {
        names.add(name);
        features.add(feature);
    }

    public Feature get(int index) {
        return features.get(index);
    }

    /**
     * The first feature added under the name; null if there is none.
     */
    public Feature get(String name) {
        int index = names.indexOf(name);
        return index < 0 ? null : features.get(index);
    }

    public List<String> getFeatureNames() {
        return names;
    }

    public Feature getFirst() {
        return get(0);
    }

    public double getFirstDouble() {
        return getFirst().getDoubleValue();
    }

    public DateFeature getTimestamp() {
        return timestamp;
    }

    public Feature getSeriesId() {
        return seriesId;
    }

    public Feature getWeight() {
        return weight;
    }

    public long getHistoryEnd() {
        return historyEnd;
    }

    @Override
    public String toString() {
        return (timestamp == null ? null : timestamp.getStringValue()) + " " + features;
    }
}
