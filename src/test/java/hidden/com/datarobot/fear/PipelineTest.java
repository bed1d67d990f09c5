package hidden.com.datarobot.fear;

import static hidden.com.datarobot.fear.PipelineStream.header;
import static hidden.com.datarobot.fear.PipelineStream.row;
import static hidden.com.datarobot.fear.PipelineStream.transform;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.time.DRTimeUnit;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PipelineTest {

    private static Object[] values(BaseDataStructure row, String... names) {
        Object[] result = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = row.get(names[i]);
        }
        return result;
    }

    @Test
    void fillsEachRowFromItsOwnSeriesUpToItsHistoryEnd() {
        PipelineStream stream = header("y", "date", "sid", null).events()
                .raw("date:0:DATE:yyyy-MM-dd", "num:0:NUMERIC", "cat:1:STRING", "price:2:CURRENCY:$",
                        "pct:3:PERCENTAGE", "len:4:LENGTH", "gone:0:MISSING")
                .transforms(transform("y mean", "NUMERIC_STATS", "'y'", "'method':'mean','window':3"),
                        transform("y lag", "KTH_LAG_EXTRACTOR", "'y'", "'k':1,'window':3"))
                .output(new String[]{"num", "price", "pct", "len", "gone", "y mean", "y lag"}, "cat", "date");
        Pipeline pipeline = stream.read(DRTimeUnit.DAY, 7);
        List<BaseDataStructure> history = new ArrayList<>();
        for (int day = 1; day <= 5; day++) {
            history.add(row("2020-01-0" + day, "A", (double) day, new double[]{0}, "", "", "", ""));
            history.add(row("2020-01-0" + day, "B", 10.0 * day, new double[]{0}, "", "", "", ""));
        }
        BaseDataStructure a = row("2020-01-06", "A", null, new double[]{7.5}, "x", "$1,234.50", "12.5%", "6' 2\"");
        BaseDataStructure b = row("2020-01-06", "B", null, new double[]{1}, "", "", "", "");
        List<BaseDataStructure> out = stream.score(pipeline, history, a, 1, a, 3, b, 1);

        String[] names = {"num", "price", "pct", "len", "gone", "cat", "date", "y mean", "y lag"};
        assertArrayEquals(new Object[]{7.5, 1234.5, 12.5, 74.0, Double.NaN, "x", "2020-01-06", 4.0, 5.0},
                values(out.get(0), names));
        // three days back, the windows end on the 3rd
        assertArrayEquals(new Object[]{2.0, 3.0}, values(out.get(1), "y mean", "y lag"));
        assertArrayEquals(new Object[]{1.0, "", 40.0, 50.0}, values(out.get(2), "num", "cat", "y mean", "y lag"));
        assertEquals(PipelineStream.ms("2020-01-03"), out.get(1).history_end_timestamp);
    }

    @Test
    void computesRollingStatsFromHistory() {
        StringBuilder hourOfWeek = new StringBuilder("[0,3]");
        for (int hour = 1; hour < 168; hour++) {
            hourOfWeek.append(",[").append(hour).append(",1]");
        }
        PipelineStream stream = header("y", "date", "sid", "w").events()
                .raw("date:0:DATE:yyyy-MM-dd", "flag:1:STRING", "grp:2:STRING", "text:3:STRING", "q:0:NUMERIC")
                .transforms(transform("mean", "NUMERIC_STATS", "'y'", "'method':'mean','window':4"),
                        transform("std", "NUMERIC_STATS", "'y'", "'method':'std','window':4"),
                        transform("min", "NUMERIC_STATS", "'y'", "'method':'min','window':4"),
                        transform("max", "NUMERIC_STATS", "'y'", "'method':'max','window':4"),
                        transform("median", "NUMERIC_STATS", "'y'", "'method':'median','window':4"),
                        transform("z", "NUMERIC_STATS", "'y'", "'method':'zscore','window':4"),
                        transform("z2", "NUMERIC_STATS", "'y'", "'method':'zscore2','window':4"),
                        transform("log mean", "NUMERIC_STATS", "'y'", "'method':'mean','window':4,'log_transform':true"),
                        transform("how mean", "NUMERIC_STATS", "'y'",
                                "'method':'mean','window':4,'hour_of_week_weights':[" + hourOfWeek + "]"),
                        transform("lag2", "KTH_LAG_EXTRACTOR", "'y'", "'k':2,'window':4"),
                        transform("trend", "TARGET_TREND", "'y'", "'method':'velocity'"),
                        transform("seq", "TRANSFORM", "'y'", "'method':'seq_diff'"),
                        transform("log", "TRANSFORM", "'y'", "'method':'log'"),
                        transform("sdiff", "TRANSFORM", "'y'", "'method':'seasonal_diff','period':[2,'DAY']"),
                        transform("bm", "BINARY_MEAN", "'flag'", "'compared_label':'yes','window':4"),
                        transform("bmq", "BINARY_MEAN", "'q'", "'window':4"),
                        transform("mf", "CATEGORICAL_STATS", "'flag'", "'method':'most_frequent','window':4"),
                        transform("nu", "CATEGORICAL_STATS", "'flag'", "'method':'n_unique','window':4"),
                        transform("ent", "CATEGORICAL_STATS", "'flag'", "'method':'entropy','window':4"),
                        transform("words", "TEXT_COUNT", "'text'", "'method':'word'"),
                        transform("chars", "TEXT_COUNT", "'text'", "'method':'char'"),
                        transform("dq", "DATA_QUALITY_AFFECTED", "'y'", "'window':4", "'output_vartype':'N'"),
                        transform("dqc", "DATA_QUALITY_AFFECTED", "'y'", "'window':4", "'output_vartype':'C'"),
                        transform("total", "CROSS_SERIES", "'y'", "'aggregation':'total'"),
                        transform("avg", "CROSS_SERIES", "'y'", "'aggregation':'average'"),
                        transform("prop", "CROSS_SERIES", "'y'", "'aggregation':'proportion'"),
                        transform("gtotal", "CROSS_SERIES", "'y'", "'aggregation':'total','group_by_column':'grp'"))
                .output(new String[]{"mean", "std", "min", "max", "median", "z", "z2", "log mean", "how mean", "lag2",
                        "trend", "seq", "log", "sdiff", "bm", "bmq", "nu", "ent", "words", "chars", "dq", "total",
                        "avg", "prop", "gtotal"}, "mf", "dqc");
        Pipeline pipeline = stream.read(DRTimeUnit.DAY, 7);
        double[] y = {3, 1, 4, 1, 5, 9};
        String[] flags = {"no", "no", "yes", "no", "yes", "yes"};
        List<BaseDataStructure> history = new ArrayList<>();
        for (int day = 1; day <= 6; day++) {
            String date = "2020-01-0" + day;
            history.add(row(date, "A", y[day - 1], new double[]{day % 3 == 0 ? 1 : 0}, flags[day - 1], "g1",
                    day == 6 ? "hello big world a" : "x"));
            history.add(row(date, "B", 10.0 * day, new double[]{0}, "no", "g2", "x"));
        }
        history.get(10).weight = 2;
        history.add(row("2020-01-06", "C", 3.0, new double[]{0}, "no", "g1", "x"));
        BaseDataStructure out = stream.score(pipeline, history,
                row("2020-01-07", "A", null, new double[]{0}, "", "g1", ""), 1).get(0);

        // the window holds days 3 to 6: 4, 1, 5, 9 with weights 1, 1, 1, 2 (and 3 on Monday the 6th by hour
        // of week); cross series sees the 6th of A (9, weight 2), B (60) and C (3)
        double[] expected = {28 / 5.0, Math.sqrt(47.2 / 3.75), 1, 9, 4.5, 4.25 / Math.sqrt(32.75 / 4),
                4.5 * 0.6744897501960817 / 2, Math.log(5.6), 64 / 9.0, 5, 11 / 6.0 * 9 - 3 * 5 + 1.5 * 1 - 4 / 3.0,
                4, Math.log(9), 8, 0.75, 0.5, 2, -(0.75 * Math.log(0.75) + 0.25 * Math.log(0.25)), 3, 17, 9,
                81, 81 / 4.0, 18 / 81.0, 21};
        double[] actual = new double[expected.length];
        for (int i = 0; i < expected.length; i++) {
            actual[i] = out.d.get(i);
        }
        assertArrayEquals(expected, actual, 1e-9);
        assertArrayEquals(new Object[]{"yes", "9.0"}, out.s);
    }
}
