/*
 * Holds one row of model input: numeric features in d, string features in s, and scalar fields
 * such as offset, exposure, weight, target and time-series details. When metaInfo is set, get and
 * set reach any of these by feature name, using the metaInfo name arrays as column headers for d
 * and s. The copy constructor makes an empty row of the same shape, copy fills a row from another,
 * and clear resets a row for reuse while keeping the shape of d and s.
 */
package hidden.com.datarobot.common;

import hidden.com.datarobot.common.preprocessing.DataConversion;
import hidden.com.datarobot.drmatrix.DenseDoubleArray;
import hidden.com.datarobot.drmatrix.DoubleArray;
import hidden.com.datarobot.drmatrix.SparseDoubleArray;
import hidden.com.datarobot.fear.feature.DataStructureMetaInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDataStructure implements Serializable {
    private final static long serialVersionUID = 1L;
    public boolean uses_single_precision = false;
    /**
     * Position i in d matches metaInfo.doubleFeatureNames[i]; s matches
     * metaInfo.stringFeatureNames in the same way.
     */
    public DoubleArray d = null;
    public String[] s = null;
    public double offset = 0d;
    public double exposure = 1d;
    public double predictions_to_boost = 0d;
    public boolean is_historical_predictions = false;
    public String forecast_point = null;
    public String start = null;
    public String end = null;
    public double forecast_distance = 0;
    /**
     * Starts at Long.MIN_VALUE here, but the copy constructor and clear set it to 0.
     */
    public long timestamp = Long.MIN_VALUE;
    public long history_end_timestamp = 0l;
    public Map<String, Double> naive_prediction = null;
    public int baseline_index = -1;
    public Object target = null;
    public String seriesId = null;
    public List<BaseDataStructure> history;

    public Map<String, Object> overrideValues;

    public DataStructureMetaInfo metaInfo = null;

    /**
     * Searches doubles first, then strings, then the exposure, target, series id and weight names.
     * The first match wins, so a name found in d hides a special field of the same name. Unknown
     * names throw IllegalArgumentException.
     */
    public Object get(String featureName) {
        if (metaInfo == null) {
            throw new UnsupportedOperationException("Structure doesn't contain descriptor so data could be accessed only by name.");
        }
        for (int i = 0; i < d.size(); i++) {
            if (metaInfo.doubleFeatureNames[i].equals(featureName)) return d.get(i);
        }
        for (int i = 0; i < s.length; i++) {
            if (metaInfo.stringFeatureNames[i].equals(featureName)) return s[i];
        }
        if (featureName.equals(metaInfo.exposureName)) {
            return exposure;
        }
        if (featureName.equals(metaInfo.targetName)) {
            return target;
        }
        if (featureName.equals(metaInfo.seriesIdName)) {
            return seriesId;
        }
        if (featureName.equals(metaInfo.weightName)) {
            return weight;
        }
        throw new IllegalArgumentException("Feature " + featureName + " not found");
    }

    /**
     * Uses the same search order as get. It stores the value and returns true, or returns false
     * when no name matches.
     */
    public boolean set(String featureName, Object value) {
        if (metaInfo == null) {
            throw new UnsupportedOperationException("Structure doesn't contain descriptor so data could be accessed only by name.");
        }
        for (int i = 0; i < d.size(); i++) {
            if (metaInfo.doubleFeatureNames[i].equals(featureName)) {
                if (value instanceof Double) {
                    d.set(i, (Double)value);
                } else {
                    // Null becomes NaN. Any other non-Double goes through its string form, so an
                    // Integer 3 reaches convertNonstandardNa as "3".
                    if (value == null) {
                        d.set(i, Double.NaN);
                    } else {
                        d.set(i,(DataConversion.convertNonstandardNa(value + "")));
                    }
                }
                return true;
            }
        }
        for (int i = 0; i < s.length; i++) {
            if (metaInfo.stringFeatureNames[i].equals(featureName)) {
                if (value instanceof String) {
                    // The string "NaN" is stored as "", the same as null, so missing string values
                    // have a single form.
                    if ("NaN".equals(value)) {
                        value = "";
                    }
                    s[i] = (String)value;
                } else {
                    if (value == null) {
                        s[i] = "";
                    } else {
                        s[i] = value + "";
                    }
                }
                return true;
            }
        }
        // These casts need a Double, or a String for the series id. A value of another type throws
        // ClassCastException, and a null exposure or weight throws NullPointerException when
        // unboxed.
        if (featureName.equals(metaInfo.exposureName)) {
            exposure = (Double)value;
            return true;
        }
        if (featureName.equals(metaInfo.targetName)) {
            target = value;
            return true;
        }
        if (featureName.equals(metaInfo.seriesIdName)) {
            seriesId = (String)value;
            return true;
        }
        if (featureName.equals(metaInfo.weightName)) {
            weight = (Double)value;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder dataInfo = new StringBuilder();
        dataInfo.append(", d=");
        if (this.d != null) {
            dataInfo.append(this.d.toString());
        }
        // s is joined with "', '", so {"a","b"} prints as s='a', 'b'. A null s prints as s='null'.
        return "BaseDataStructure{"
                + "uses_single_precision=" + uses_single_precision
                + dataInfo
                + ", s='" + (s != null ? String.join("', '", s) : s) + '\''
                + ", offset=" + offset
                + ", exposure=" + exposure
                + ", predictions_to_boost=" + predictions_to_boost
                + ", is_historical_predictions=" + is_historical_predictions
                + ", forecast_point='" + forecast_point + '\''
                + ", start='" + start + '\''
                + ", end='" + end + '\''
                + ", forecast_distance=" + forecast_distance
                + ", timestamp=" + timestamp
                + ", naive_prediction=" + naive_prediction
                + ", target=" + target
                + ", seriesId='" + seriesId + '\''
                + ", weight='" + weight + '\''
                + ", history=" + history
                + '}';
    }

    public double weight = 1.0;
    public double scale = Double.NaN;

    public BaseDataStructure() {

    }

    /**
     * Allocates d and s with the other row's shape, and d of the same dense or sparse kind, but
     * copies no values. Every scalar field gets its default and metaInfo stays null, so get and
     * set throw on the result until metaInfo is assigned.
     */
    public BaseDataStructure(BaseDataStructure other) {
        uses_single_precision = other.uses_single_precision;
        if (other.d != null) {
            if (other.d instanceof SparseDoubleArray) {
                this.d = new SparseDoubleArray(other.d.numRows(), other.d.numCols());
            } else {
                this.d = new DenseDoubleArray(other.d.numRows(), other.d.numCols());
            }
        }
        if (other.s != null) {
            this.s = new String[other.s.length];
        }
        offset = 0;
        exposure = 1;
        predictions_to_boost = 0;
        forecast_distance = 0;
        timestamp = 0;
        baseline_index = -1;
        target = null;
        seriesId = null;
        history = null;
        naive_prediction = null;
        forecast_point = null;
        is_historical_predictions = false;
        start = null;
        end = null;
        weight = 1.0;
    }

    /**
     * Scalars are always overwritten, while a null object field of x leaves this row's current
     * value in place. metaInfo, scale and overrideValues are not touched.
     */
    public void copy(BaseDataStructure x) {
        this.uses_single_precision = x.uses_single_precision;
        this.offset = x.offset;
        this.exposure = x.exposure;
        this.predictions_to_boost = x.predictions_to_boost;
        this.forecast_distance = x.forecast_distance;
        this.target = x.target;
        this.timestamp = x.timestamp;
        this.baseline_index = x.baseline_index;
        this.seriesId = x.seriesId;
        this.is_historical_predictions = x.is_historical_predictions;
        this.forecast_point = x.forecast_point;
        this.start = x.start;
        this.end = x.end;
        this.weight = x.weight;
        if (x.naive_prediction != null) {
            this.naive_prediction = new HashMap<>(x.naive_prediction);
        }
        if (x.history != null) {
            this.history = x.history;   // the history list is shared, not copied
        }
        if (x.d != null) {
            this.d = x.d.copy();
        }
        if (x.s != null) {
            // s goes into a new array, so later edits to x.s do not show in this row.
            this.s = new String[x.s.length];
            System.arraycopy(x.s, 0, this.s, 0, x.s.length);
        }
    }

    public void clear() {
        if (d != null) {
            // A sparse array is replaced by a new empty one of the same size. A dense one is
            // zeroed in place, so anyone holding the old dense array sees the zeros.
            if (d.isSparse()) {
                this.d = new SparseDoubleArray(d.numRows(), d.numCols());
            } else {
                d.zero();
            }
        }
        if (s != null) {
            this.s = new String[s.length];
        }
        this.offset = 0;
        this.exposure = 1;
        this.predictions_to_boost = 0;
        this.forecast_point = null;
        this.start = null;
        this.end = null;
        this.forecast_distance = 0;
        this.timestamp = 0;
        if (naive_prediction != null) {
            // The map is reset only if one exists, so a row without naive predictions keeps null.
            this.naive_prediction = new HashMap<>();
        }
        this.target = null;
        this.seriesId = null;
        if (this.history != null) {
            // The list is cleared in place, which also empties the history of every row that
            // shares this list through copy.
            this.history.clear();
        }
        this.weight = 1.0;
    }
    /**
     * Joins the series id and the timestamp: series "s1" at 1000 gives "s1_1000", and a null
     * series id gives "null_1000".
     */
    public String id() {
        return seriesId + "_" + timestamp;
    }
}
