package hidden.com.datarobot.fear.feature;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.DRDataInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Names the slots of a row: doubleFeatureNames[i] is d[i], stringFeatureNames[j] is s[j], and
 * the other names point at the row's own fields. A null name matches nothing.
 */
public class DataStructureMetaInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String[] doubleFeatureNames;
    public String[] stringFeatureNames;
    public String exposureName;
    public String targetName;
    public String seriesIdName;
    public String weightName;
    public String timestampName;
    /**
     * The derived feature whose value goes to the row's scale.
     */
    public String targetScaleFeature;

    /**
     * Writes the value of one derived feature into a row.
     */
    public interface FeatureToBaseDataStructureTuner {
        void setUpBaseDataStructure(Feature feature, BaseDataStructure bds);
    }

    /**
     * Reads, in order: the numeric names (an int count, then the strings), the string names (the
     * same), the exposure name and the weight name, where an empty string means none. Target,
     * series id, timestamp and target scale names are not in the stream; the caller sets them.
     */
    public void readParameters(DRDataInputStream dis) throws IOException {
        this.doubleFeatureNames = readStringArray(dis);
        this.stringFeatureNames = readStringArray(dis);
        this.exposureName = emptyToNull(dis.readString());
        this.weightName = emptyToNull(dis.readString());
    }

    /**
     * One entry per output feature name: a numeric name sets its d slot to the feature's double
     * value, a string name sets its s slot to the feature's text ("" when the feature is
     * missing), and targetScaleFeature sets scale to its double value. A name with several
     * targets writes all of them.
     */
    public Map<String, FeatureToBaseDataStructureTuner> getFeatureFillings() {
        Map<String, FeatureToBaseDataStructureTuner> fillings = new LinkedHashMap<>();
        for (int i = 0; i < doubleFeatureNames.length; i++) {
            final int index = i;
            addFilling(fillings, doubleFeatureNames[i],
                    (feature, bds) -> bds.d.set(index, feature.getDoubleValue()));
        }
        for (int i = 0; i < stringFeatureNames.length; i++) {
            final int index = i;
            addFilling(fillings, stringFeatureNames[i],
                    (feature, bds) -> bds.s[index] = feature.isMissingValue() ? "" : feature.getStringValue());
        }
        if (targetScaleFeature != null) {
            addFilling(fillings, targetScaleFeature, (feature, bds) -> bds.scale = feature.getDoubleValue());
        }
        return fillings;
    }

    private static void addFilling(Map<String, FeatureToBaseDataStructureTuner> fillings, String name,
                                   FeatureToBaseDataStructureTuner tuner) {
        fillings.merge(name, tuner, (first, second) -> (feature, bds) -> {
            first.setUpBaseDataStructure(feature, bds);
            second.setUpBaseDataStructure(feature, bds);
        });
    }

    private static String[] readStringArray(DRDataInputStream dis) throws IOException {
        String[] result = new String[dis.readInt()];
        for (int i = 0; i < result.length; i++) {
            result[i] = dis.readString();
        }
        return result;
    }

    private static String emptyToNull(String value) {
        return value.isEmpty() ? null : value;
    }
}
