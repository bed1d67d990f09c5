/*
 * Stand-in for the tracking library (the maker's, not served): only the members the program
 * calls. It writes what it is given, as JSON lines, to a file, and sends nothing over a network.
 */
package hidden.com.datarobot.mlops.common.api;

import java.util.List;
import java.util.Map;

/**
 * The rows of one report: each input row as features, with its prediction at the same index.
 */
public class MLOpsPredictionsData {
    private List<Map<String, Object>> features;
    private List<Object> predictions;

    public void setFeatures(List<Map<String, Object>> features) {
        this.features = features;
    }

    public void setPredictions(List<Object> predictions) {
        this.predictions = predictions;
    }

    public List<Map<String, Object>> getFeatures() {
        return features;
    }

    public List<Object> getPredictions() {
        return predictions;
    }
}
