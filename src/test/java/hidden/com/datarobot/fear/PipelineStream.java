package hidden.com.datarobot.fear;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.DRDataInputStream;
import hidden.com.datarobot.common.Streams;
import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.drmatrix.DenseDoubleArray;
import hidden.com.datarobot.fear.tuples.Tuples;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes pipeline parameters in the layout PipelineUtils.initializeFromBinary reads, builds rows
 * (s[0] the date, d and the other s as given) and scores them.
 */
final class PipelineStream {
    static final String FORMAT = "yyyy-MM-dd";
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private Tuples.FDW fdw;

    /**
     * Target (null: none), date column, series id column (null: single series), weight column
     * (null: none).
     */
    static PipelineStream header(String target, String date, String seriesId, String weight) {
        PipelineStream p = new PipelineStream().str(target == null ? "" : target, date).flag(seriesId != null);
        if (seriesId != null) {
            p.str(seriesId);
        }
        return p.str(weight == null ? "" : weight);
    }

    PipelineStream str(String... values) {
        try {
            for (String value : values) {
                Streams.string(out, value);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    PipelineStream num(int... values) {
        try {
            for (int value : values) {
                out.writeInt(value);
            }
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    PipelineStream flag(boolean value) {
        try {
            out.writeBoolean(value);
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Calendar events: date, type, series id ("" every series) for each.
     */
    PipelineStream events(String... dateTypeSeries) {
        num(dateTypeSeries.length / 3);
        try {
            for (int i = 0; i < dateTypeSeries.length; i += 3) {
                out.writeLong(ms(dateTypeSeries[i]));
                str(dateTypeSeries[i + 1], dateTypeSeries[i + 2]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /**
     * Raw features as "name:index:TYPE" or "name:index:TYPE:format".
     */
    PipelineStream raw(String... specs) {
        num(specs.length);
        for (String spec : specs) {
            String[] parts = spec.split(":", 4);
            str(parts[0]).num(Integer.parseInt(parts[1])).str(parts[2]);
            if (parts.length > 3) {
                str(parts[3]);
            }
        }
        return this;
    }

    /**
     * No common event groups, then the transforms, written with ' for ".
     */
    PipelineStream transforms(String... json) {
        num(0, json.length);
        for (String transform : json) {
            str(transform.replace('\'', '"'));
        }
        return this;
    }

    /**
     * Output numeric and string feature names, no exposure, no weight name.
     */
    PipelineStream output(String[] doubles, String... strings) {
        num(doubles.length).str(doubles).num(strings.length).str(strings);
        return str("", "");
    }

    /**
     * A transform's JSON: its arguments, then any further params, each as 'key':value text.
     */
    static String transform(String name, String type, String parents, String arguments, String... params) {
        String more = params.length == 0 ? "" : "," + String.join(",", params);
        return String.format("{'name':'%s','transform':'%s','parents':[%s],'params':{'arguments':{%s}%s}}",
                name, type, parents, arguments, more);
    }

    /**
     * Reads the parameters with one time step of the unit and an FDW of (0, start).
     */
    Pipeline read(DRTimeUnit unit, int start) {
        fdw = new Tuples.FDW(0, start, unit);
        return PipelineUtils.initializeFromBinary(new DRDataInputStream(new ByteArrayInputStream(bytes.toByteArray())),
                FORMAT, fdw, fdw, new Tuples.TimeDelta(1, unit));
    }

    static long ms(String date) {
        return TimeUtils.toMilliseconds(date, FORMAT);
    }

    static BaseDataStructure row(String date, String seriesId, Double target, double[] d, String... s) {
        BaseDataStructure row = new BaseDataStructure();
        row.timestamp = ms(date);
        row.seriesId = seriesId;
        row.target = target;
        row.d = new DenseDoubleArray(1, d.length);
        for (int i = 0; i < d.length; i++) {
            row.d.set(i, d[i]);
        }
        row.s = new String[s.length + 1];
        row.s[0] = date;
        System.arraycopy(s, 0, row.s, 1, s.length);
        return row;
    }

    /**
     * Scores each origin row at the forecast distance beside it and returns the filled rows, which
     * read back by name.
     */
    List<BaseDataStructure> score(Pipeline pipeline, List<BaseDataStructure> history, Object... originAndFd) {
        List<BaseDataStructure> scored = new ArrayList<>();
        List<Tuples.RowToScoreToOriginRow> pairs = new ArrayList<>();
        for (int i = 0; i < originAndFd.length; i += 2) {
            BaseDataStructure origin = (BaseDataStructure) originAndFd[i];
            BaseDataStructure out = new BaseDataStructure();
            out.metaInfo = pipeline.getOutMetaInfo();
            out.d = new DenseDoubleArray(1, out.metaInfo.doubleFeatureNames.length);
            out.s = new String[out.metaInfo.stringFeatureNames.length];
            WindowUtil.setTimeSeriesProps(out, origin.timestamp, (Integer) originAndFd[i + 1], fdw, history);
            scored.add(out);
            pairs.add(new Tuples.RowToScoreToOriginRow(out, origin));
        }
        pipeline.execute(new HistoryDataHolder(history, pairs));
        return scored;
    }
}
