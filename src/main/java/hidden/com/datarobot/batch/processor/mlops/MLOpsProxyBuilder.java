/*
 * Wraps an MLOps instance for reporting batch predictions. The builder passes configuration
 * through chained setters, then init starts MLOps and returns a proxy that matches the predictor
 * kind. The classification and regression proxies share one reporting path: it pairs each input
 * row with its prediction and sends the features, predictions and batch timing to MLOps. They
 * differ only in how a prediction row is reduced, and any other predictor kind gets a proxy that
 * ignores all calls.
 */
package hidden.com.datarobot.batch.processor.mlops;

import com.datarobot.prediction.IClassificationPredictor;
import com.datarobot.prediction.IPredictorInfo;
import com.datarobot.prediction.IRegressionPredictor;

import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.com.datarobot.mlops.MLOps;
import hidden.com.datarobot.mlops.common.api.MLOpsPredictionsData;
import hidden.com.datarobot.mlops.common.exceptions.DRCommonException;
import hidden.org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MLOpsProxyBuilder {
    /**
     * Both calls do nothing, so callers can report and shut down without checking whether
     * reporting is possible.
     */
    public static class DoNothingMLOpsProxy implements MLOpsProxy {
        @Override
        public void reportStats(Message message) {
        }

        @Override
        public void shutdown() {
        }
    }

    /**
     * The setters, the reporting code and shutdown all act on this instance from
     * MLOps.getInstance.
     */
    private final MLOps mlops = MLOps.getInstance();
    private final IPredictorInfo predictorInfo;

    /**
     * The model id comes from the predictor info, which init later checks to choose the proxy
     * type.
     */
    public MLOpsProxyBuilder(IPredictorInfo predictorInfo) throws Exception {
        this.mlops.setModelId(predictorInfo.getModelId());
        this.predictorInfo = predictorInfo;
    }

    /**
     * Each setter passes its value straight to MLOps and returns this, so calls can be chained
     * before init.
     */
    public MLOpsProxyBuilder setDeploymentId(String deploymentId) throws Exception {
        this.mlops.setDeploymentId(deploymentId);
        return this;
    }

    public MLOpsProxyBuilder setSyncReporting() {
        this.mlops.setSyncReporting();
        return this;
    }

    public MLOpsProxyBuilder setFilesystemSpooler(String fileName) throws Exception {
        this.mlops.setFilesystemSpooler(fileName);
        return this;
    }

    public MLOpsProxyBuilder agent(String mlopsUrl, String drToken) throws Exception {
        this.mlops.agent(mlopsUrl, drToken);
        return this;
    }

    public MLOpsProxyBuilder setConfig(String key, String value) throws Exception {
        this.mlops.setConfig(key, value);
        return this;
    }

    /**
     * Static check; it needs no builder or predictor.
     */
    public static boolean agentIsAvailable() throws Exception {
        return MLOps.agentIsAvailable();
    }

    /**
     * init runs on MLOps before the proxy type is chosen; when a DoNothingMLOpsProxy is returned,
     * MLOps is shut down again at once, as nothing will report to it.
     */
    public MLOpsProxy init() throws Exception {
        // A local class, so the proxies reach the builder's mlops through MLOpsProxyBuilder.this.
        // Subclasses supply only createMlopsPrediction.
        abstract class BaseMLOpsProxy implements MLOpsProxy {
            @Override
            @SuppressWarnings("unchecked")
            public void reportStats(Message message) {
                try {
                    ArrayList<LinkedHashMap<String, ?>> output = message.getOutput();
                    ArrayList<LinkedHashMap<String, ?>> input = message.getInput();

                    // Rows are paired by index and the count comes from output, so the input list
                    // must hold at least as many rows as the output list.
                    int size = output.size();
                    List<Map<String, Object>> features = new ArrayList<>(size);
                    List<Object> preds = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        // Unchecked cast: each input row goes to MLOps as a feature map without
                        // conversion.
                        features.add((Map<String, Object>) input.get(i));
                        preds.add(createMlopsPrediction(output.get(i)));
                    }

                    MLOpsPredictionsData predictionsData = new MLOpsPredictionsData();
                    predictionsData.setFeatures(features);
                    predictionsData.setPredictions(preds);
                    MLOpsProxyBuilder.this.mlops.reportPredictionsData(predictionsData);
                    // The duration is turned into milliseconds: 2,500,000 ns times 1e-6 gives 2.5.
                    MLOpsProxyBuilder.this.mlops.reportDeploymentStats(size, message.getDuration().toNanos() * 1e-6);
                } catch (DRCommonException e) {
                    LoggerFactory.getLogger("application").error("Exception when report MLOPs", e);
                }
            }

            protected abstract Object createMlopsPrediction(LinkedHashMap<String, ?> pred);

            @Override
            public void shutdown() {
                MLOpsProxyBuilder.this.mlops.shutdown();
            }
        }

        // MLOps is started with the configuration set so far, before the predictor kind is
        // checked.
        this.mlops.init();

        if (this.predictorInfo instanceof IClassificationPredictor) {
            return new BaseMLOpsProxy() {
                @Override
                protected Object createMlopsPrediction(LinkedHashMap<String, ?> pred) {
                    // Each column whose name contains "_PREDICTION" becomes one class entry, and
                    // other columns are dropped. A name made of seven prefix characters followed
                    // by "yes_PREDICTION" gives the key "yes". Entries keep the row's column
                    // order.
                    Map<String, Object> mlopsPred = new LinkedHashMap<>(pred.size());
                    for (Map.Entry<String, ?> pair : pred.entrySet()) {
                        String key = pair.getKey();
                        int index = key.lastIndexOf("_PREDICTION");
                        if (index != -1) {
                            // class label sits between a 7-character prefix and the "_PREDICTION" suffix
                            String mlopsKey = key.substring(7, index);
                            mlopsPred.put(mlopsKey, pair.getValue());
                        }
                    }
                    return mlopsPred;
                }
            };
        } else if (this.predictorInfo instanceof IRegressionPredictor) {
            return new BaseMLOpsProxy() {
                @Override
                protected Object createMlopsPrediction(LinkedHashMap<String, ?> pred) {
                    // A regression row reports the single value under "PREDICTION"; a row without
                    // that column reports null.
                    return pred.get("PREDICTION");
                }
            };
        } else {
            this.mlops.shutdown();
            return new DoNothingMLOpsProxy();
        }
    }
}
