/*
 * Plain holder for a run's settings: the input and output structures, per-column type conversions
 * and date-time formats, mode flags, transforms, universe columns and the pipeline.
 */
package hidden.com.datarobot.fear.params;

import hidden.com.datarobot.fear.feature.DataStructureMetaInfo;

import java.util.Map;

public class Configuration {
    public DataStructureMetaInfo inputStructure;
    public Map<String, String> typeConversions;
    public Map<String, String> datetimeFormats;
    public boolean isUnsupervised;
    public boolean isTraditionalTimeSeries;
    public DRTransform[] transforms;
    public String[] universeColumns;
    public Pipeline fearPipeline;
    public DataStructureMetaInfo outputStructure;
}
