/*
 * Stand-in for the tracking library (the maker's, not served): only the members the program
 * calls. It writes what it is given, as JSON lines, to a file, and sends nothing over a network.
 */
package hidden.com.datarobot.mlops;

import hidden.com.datarobot.mlops.common.api.MLOpsPredictionsData;
import hidden.com.datarobot.mlops.common.exceptions.DRCommonException;
import hidden.com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records reports in a file: the spool file given to setFilesystemSpooler, or, on the agent path,
 * the file that the config key AGENT_OUTPUT_FILE names. Every record is one JSON object on a line
 * with the model and deployment ids.
 */
public class MLOps {
    /**
     * Config key of the file the agent path writes to.
     */
    public static final String AGENT_OUTPUT_FILE = "AGENT_OUTPUT_FILE";

    private final Gson gson = new Gson();
    private final Map<String, String> config = new HashMap<>();
    private String modelId;
    private String deploymentId;
    private String spoolFile;
    private String agentUrl;
    private Writer writer;

    public static MLOps getInstance() {
        return new MLOps();
    }

    /**
     * The stand-in's agent lives in this process, so it is always there.
     */
    public static boolean agentIsAvailable() {
        return true;
    }

    public MLOps setModelId(String modelId) {
        this.modelId = modelId;
        return this;
    }

    public MLOps setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
        return this;
    }

    /**
     * Every report is written before its call returns, so reporting is always synchronous.
     */
    public MLOps setSyncReporting() {
        return this;
    }

    public MLOps setFilesystemSpooler(String fileName) {
        this.spoolFile = fileName;
        return this;
    }

    public MLOps agent(String mlopsUrl, String drToken) throws DRCommonException {
        if (mlopsUrl == null || mlopsUrl.isEmpty() || drToken == null || drToken.isEmpty()) {
            throw new DRCommonException("The agent needs both an address and a token");
        }
        this.agentUrl = mlopsUrl;
        return this;
    }

    public MLOps setConfig(String key, String value) {
        config.put(key, value);
        return this;
    }

    /**
     * Opens the output for appending; it fails unless a deployment id and an output are set.
     */
    public MLOps init() throws DRCommonException {
        if (deploymentId == null || deploymentId.isEmpty()) {
            throw new DRCommonException("Deployment id is not set");
        }
        String output = agentUrl != null ? config.get(AGENT_OUTPUT_FILE) : spoolFile;
        if (output == null || output.isEmpty()) {
            throw new DRCommonException(agentUrl != null
                    ? "Config " + AGENT_OUTPUT_FILE + " is not set for the agent"
                    : "Neither a spool file nor an agent is set");
        }
        try {
            writer = new OutputStreamWriter(new FileOutputStream(output, true), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DRCommonException("Failed to open " + output, e);
        }
        return this;
    }

    public void reportPredictionsData(MLOpsPredictionsData data) throws DRCommonException {
        Map<String, Object> record = record("predictions_data");
        record.put("features", data.getFeatures());
        record.put("predictions", data.getPredictions());
        write(record);
    }

    public void reportDeploymentStats(int numPredictions, double executionTimeMs) throws DRCommonException {
        Map<String, Object> record = record("deployment_stats");
        record.put("num_predictions", numPredictions);
        record.put("execution_time_ms", executionTimeMs);
        write(record);
    }

    public void shutdown() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignore) {
                // nothing more can be recorded
            }
            writer = null;
        }
    }

    private Map<String, Object> record(String type) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("type", type);
        record.put("model_id", modelId);
        record.put("deployment_id", deploymentId);
        if (agentUrl != null) {
            record.put("agent", agentUrl);
        }
        return record;
    }

    private synchronized void write(Map<String, Object> record) throws DRCommonException {
        if (writer == null) {
            throw new DRCommonException("MLOps is not initialized");
        }
        try {
            writer.write(gson.toJson(record));
            writer.write('\n');
            writer.flush();
        } catch (IOException e) {
            throw new DRCommonException("Failed to record", e);
        }
    }
}
