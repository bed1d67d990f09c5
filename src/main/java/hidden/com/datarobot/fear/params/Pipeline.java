/*
 * Holds a pipeline's metadata, its processed and post-processed column transforms, and its task
 * plans, all bound from JSON.
 */
package hidden.com.datarobot.fear.params;

import hidden.com.google.gson.annotations.SerializedName;

public class Pipeline {
    public MetaData metadata;
    @SerializedName("processed_columns") public Transform[] processedColumns;
    @SerializedName("post_processed_columns") public Transform[] postProcessedColumns;
    public Tasklist[] taskplans;

    public MetaData getMetadata() {
        return metadata;
    }
}
