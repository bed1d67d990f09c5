/*
 * Builds whole feature pipelines with PipelineStream, reads them with a daily or monthly step,
 * scores origin rows against a history list and reads each output feature back by name. Each test
 * writes the header, events, raw features, transforms and output names in that order. The cases
 * cover raw type parsing, per-series windows and history ends, rolling statistics, naive
 * predictions, month-end handling, and features built from the row's own dates and the event
 * calendar. The last test covers the errors for an unsupported transform and an unknown raw type.
 */
package hidden.com.datarobot.fear;

import static hidden.com.datarobot.fear.PipelineStream.header;
import static hidden.com.datarobot.fear.PipelineStream.row;
import static hidden.com.datarobot.fear.PipelineStream.transform;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.datarobot.prediction.NotImplementedException;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.time.DRTimeUnit;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class PipelineTest {

    /**
     * Reading through get returns numeric outputs as Double and string outputs as String, so one
     * Object array can compare both kinds.
     */
    private static Object[] values(BaseDataStructure row, String... names) {
        Object[] result = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = row.get(names[i]);
        }
        return result;
    }

    @Test
    void fillsEachRowFromItsOwnSeriesUpToItsHistoryEnd() {
        // Raw specs are name:index:type with an optional format; the index points into d for
        // NUMERIC and into s for the text types, and row() puts the date at s[0], so cat through
        // len read s[1] to s[4].
        PipelineStream stream = header("y", "date", "sid", null).events()
                .raw("date:0:DATE:yyyy-MM-dd", "num:0:NUMERIC", "cat:1:STRING", "price:2:CURRENCY:$",
                        "pct:3:PERCENTAGE", "len:4:LENGTH", "gone:0:MISSING")
                .transforms(transform("y mean", "NUMERIC_STATS", "'y'", "'method':'mean','window':3"),
                        transform("y lag", "KTH_LAG_EXTRACTOR", "'y'", "'k':1,'window':3"))
                .output(new String[]{"num", "price", "pct", "len", "gone", "y mean", "y lag"}, "cat", "date");
        Pipeline pipeline = stream.read(DRTimeUnit.DAY, 7);
        List<BaseDataStructure> history = new ArrayList<>();
        // Series A has y equal to the day and B ten times the day, so a window's mean or lag shows
        // which series and which days it read.
        for (int day = 1; day <= 5; day++) {
            history.add(row("2020-01-0" + day, "A", (double) day, new double[]{0}, "", "", "", ""));
            history.add(row("2020-01-0" + day, "B", 10.0 * day, new double[]{0}, "", "", "", ""));
        }
        // The text forms each raw type must parse: currency with the $ format and a thousands
        // separator, a percent sign, and feet and inches.
        BaseDataStructure a = row("2020-01-06", "A", null, new double[]{7.5}, "x", "$1,234.50", "12.5%", "6' 2\"");
        BaseDataStructure b = row("2020-01-06", "B", null, new double[]{1}, "", "", "", "");
        // Scores a at forecast distances 1 and 3 and b at distance 1, and the outputs come back in
        // that order.
        List<BaseDataStructure> out = stream.score(pipeline, history, a, 1, a, 3, b, 1);

        String[] names = {"num", "price", "pct", "len", "gone", "cat", "date", "y mean", "y lag"};
        // For a at distance 1 the windows of 3 end on Jan 5: y mean is (3 + 4 + 5) / 3 = 4 and the
        // lag of 1 is 5; gone is a MISSING raw feature and reads NaN; 6' 2" is 74 inches.
        assertArrayEquals(new Object[]{7.5, 1234.5, 12.5, 74.0, Double.NaN, "x", "2020-01-06", 4.0, 5.0},
                values(out.get(0), names));
        // three days back, the windows end on the 3rd
        assertArrayEquals(new Object[]{2.0, 3.0}, values(out.get(1), "y mean", "y lag"));
        // b reads only its own series: (30 + 40 + 50) / 3 = 40 and lag 50, and its empty cat stays
        // empty.
        assertArrayEquals(new Object[]{1.0, "", 40.0, 50.0}, values(out.get(2), "num", "cat", "y mean", "y lag"));
        // The recorded history end is the origin date minus the forecast distance: Jan 6 - 3 days.
        assertEquals(PipelineStream.ms("2020-01-03"), out.get(1).history_end_timestamp);
    }

    @Test
    void computesRollingStatsFromHistory() {
        // Hour-of-week weights as [hour, weight] pairs: hour 0 weighs 3 and each of the other 167
        // hours weighs 1.
        StringBuilder hourOfWeek = new StringBuilder("[0,3]");
        for (int hour = 1; hour < 168; hour++) {
            hourOfWeek.append(",[").append(hour).append(",1]");
        }
        // One pipeline runs rolling statistics, a lag, a trend, transforms, binary and categorical
        // stats, text counts, data quality flags and cross-series aggregates over y, the flag, the
        // group, the text and a 0/1 value q in d[0].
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
        // Series A takes y and its flags from these arrays; B has y = 10 * day, flag no and group
        // g2; d[0] is 1 on days 3 and 6.
        double[] y = {3, 1, 4, 1, 5, 9};
        String[] flags = {"no", "no", "yes", "no", "yes", "yes"};
        List<BaseDataStructure> history = new ArrayList<>();
        for (int day = 1; day <= 6; day++) {
            String date = "2020-01-0" + day;
            history.add(row(date, "A", y[day - 1], new double[]{day % 3 == 0 ? 1 : 0}, flags[day - 1], "g1",
                    day == 6 ? "hello big world a" : "x"));
            history.add(row(date, "B", 10.0 * day, new double[]{0}, "no", "g2", "x"));
        }
        // Index 10 is A's Jan 6 row, because each earlier day added two rows.
        history.get(10).weight = 2;
        // C has only Jan 6 and shares group g1 with A, so it enters the cross-series values but
        // not A's windows.
        history.add(row("2020-01-06", "C", 3.0, new double[]{0}, "no", "g1", "x"));
        // One A row at Jan 7, scored at distance 1.
        BaseDataStructure out = stream.score(pipeline, history,
                row("2020-01-07", "A", null, new double[]{0}, "", "g1", ""), 1).get(0);

        // the window holds days 3 to 6: 4, 1, 5, 9 with weights 1, 1, 1, 2 (and 3 on Monday the 6th by hour
        // of week); cross series sees the 6th of A (9, weight 2), B (60) and C (3)
        double[] expected = {28 / 5.0, Math.sqrt(47.2 / 3.75), 1, 9, 4.5, 4.25 / Math.sqrt(32.75 / 4),
                4.5 * 0.6744897501960817 / 2, Math.log(5.6), 64 / 9.0, 5, 11 / 6.0 * 9 - 3 * 5 + 1.5 * 1 - 4 / 3.0,
                4, Math.log(9), 8, 0.75, 0.5, 2, -(0.75 * Math.log(0.75) + 0.25 * Math.log(0.25)), 3, 17, 9,
                81, 81 / 4.0, 18 / 81.0, 21};
        // The weighted mean is (4 + 1 + 5 + 2 * 9) / 5 = 5.6. std takes the weighted squared
        // deviations 2.56 + 21.16 + 0.36 + 2 * 11.56 = 47.2 over 5 * 3/4 for the four rows. median
        // 4.5 is of the plain values. z puts the latest 9 against the unweighted mean 4.75 and the
        // population variance 32.75 / 4. z2 is the constant times (9 - 4.5) over the median
        // absolute deviation 2.
        double[] actual = new double[expected.length];
        for (int i = 0; i < expected.length; i++) {
            // log mean equals the log of the weighted mean 5.6. how mean weighs Jan 6 by 2 * 3,
            // giving (4 + 1 + 5 + 54) / 9 = 64/9. lag2 is day 5's 5. trend weighs 9, 5, 1, 4 by
            // 11/6, -3, 3/2, -1/3. seq is 9 - 5, and sdiff is 9 - 1 from day 4, two days back. bm
            // is 3 yes in 4 and bmq 2 ones in 4, both counted without weights.
            actual[i] = out.d.get(i);
        }
        // nu and ent see two labels at 3 to 1, and chars is the 17 characters of Jan 6's text.
        // Cross-series values use the weight: total 2 * 9 + 60 + 3 = 81, avg 81 over the weight
        // sum 4, prop A's 18 of 81, and gtotal only group g1, 18 + 3 = 21.
        assertArrayEquals(expected, actual, 1e-9);
        // The string outputs in order mf, dqc: yes leads 3 to 1, and dqc is the text form of dq's
        // value 9.
        assertArrayEquals(new Object[]{"yes", "9.0"}, out.s);
    }

    @Test
    void mostFrequentInEncodingOrderCountsMissingCategories() {
        // A single series with one string column feeding most_frequent under the sorted_encoding
        // scheme.
        PipelineStream stream = header("y", "date", null, null).events()
                .raw("date:0:DATE:yyyy-MM-dd", "flag:1:STRING")
                .transforms(transform("mf", "CATEGORICAL_STATS", "'flag'",
                        "'method':'most_frequent','window':4,'most_frequent_scheme':'sorted_encoding'"))
                .output(new String[0], "mf");
        Pipeline pipeline = stream.read(DRTimeUnit.DAY, 7);
        // Over the four days b appears twice, and the null and a once each; the expected result is
        // b.
        String[] flags = {"b", null, "a", "b"};
        List<BaseDataStructure> history = new ArrayList<>();
        for (int day = 1; day <= 4; day++) {
            history.add(row("2020-01-0" + day, null, (double) day, new double[0], flags[day - 1]));
        }
        BaseDataStructure out = stream.score(pipeline, history, row("2020-01-05", null, null, new double[0], ""), 1).get(0);
        assertEquals("b", out.get("mf"));
    }

    @Test
    void predictsNaiveValues() {
        // One holiday on Jan 14, and the empty series id applies it to every series.
        PipelineStream stream = header("y", "date", null, null).events("2020-01-14", "holiday", "")
                .raw("date:0:DATE:yyyy-MM-dd")
                .transforms(transform("simple", "SIMPLE_NAIVE", "'y'", ""),
                        transform("simple never", "SIMPLE_NAIVE", "'y'", "'remove_special_events':'never'"),
                        transform("v2", "NAIVE_PREDICTIONS_V2", "'y'", "'long_period':[7,'DAY'],'short_period':[2,'DAY']"),
                        transform("v2 short", "NAIVE_PREDICTIONS_V2", "'y'", "'long_period':[30,'DAY'],'short_period':[2,'DAY']"),
                        transform("v2 fallback", "NAIVE_PREDICTIONS_V2", "'y'", "'long_period':[30,'DAY']"),
                        transform("seasonal", "SEASONAL_NAIVE_ITERATIVE_MERGE", "'y'", "'period':[7,'DAY'],'tolerance':0"))
                .output(new String[]{"simple", "simple never", "v2", "v2 short", "v2 fallback", "seasonal"});
        Pipeline pipeline = stream.read(DRTimeUnit.DAY, 7);
        List<BaseDataStructure> history = new ArrayList<>();
        // y equals the day of the month, so each expected value names the day it was taken from.
        for (int day = 1; day <= 14; day++) {
            history.add(row(String.format("2020-01-%02d", day), null, (double) day, new double[0]));
        }
        // history end Jan 14, a holiday, which the naive values skip unless told never to
        BaseDataStructure out = stream.score(pipeline, history, row("2020-01-16", null, null, new double[0]), 2).get(0);
        // simple takes Jan 13 and simple never takes Jan 14; v2 with a 7-day long period and
        // seasonal with a 7-day period both give Jan 9, seven days before Jan 16; v2 short gives
        // Jan 12; v2 fallback, with no short period, gives Jan 13.
        assertArrayEquals(new Object[]{13.0, 14.0, 9.0, 12.0, 13.0, 9.0},
                values(out, "simple", "simple never", "v2", "v2 short", "v2 fallback", "seasonal"));
    }

    @Test
    void pushesMonthlyHistoryEndsToTheEndOfTheMonth() {
        // Monthly rows on each month's last day, read by SIMPLE_NAIVE with and without
        // handle_end_of_month.
        PipelineStream stream = header("y", "date", null, null).events().raw("date:0:DATE:yyyy-MM-dd")
                .transforms(transform("eom", "SIMPLE_NAIVE", "'y'", "'handle_end_of_month':true"),
                        transform("plain", "SIMPLE_NAIVE", "'y'", ""))
                .output(new String[]{"eom", "plain"});
        Pipeline pipeline = stream.read(DRTimeUnit.MONTH, 3);
        List<BaseDataStructure> history = new ArrayList<>();
        String[] ends = {"2020-01-31", "2020-02-29", "2020-03-31"};
        for (int month = 0; month < ends.length; month++) {
            history.add(row(ends[month], null, month + 1.0, new double[0]));
        }
        // one month back from Apr 30 is Mar 30, before the March row
        BaseDataStructure out = stream.score(pipeline, history, row("2020-04-30", null, null, new double[0]), 1).get(0);
        // eom pushes the history end to Mar 31 and reads March's 3, while plain reads February's
        // 2.
        assertArrayEquals(new Object[]{3.0, 2.0}, values(out, "eom", "plain"));
    }

    @Test
    void transformsEachRow() {
        // No target and an empty history: every feature comes from the scored row's own values and
        // dates and from the event calendar, in which the sale belongs to series A only.
        PipelineStream stream = header(null, "date", "sid", null)
                .events("2020-01-01", "new year", "", "2020-01-10", "sale", "A")
                .raw("date:0:DATE:yyyy-MM-dd", "ts:1:DATE:yyyy-MM-dd HH:mm", "start:2:DATE:yyyy-MM-dd", "num:0:NUMERIC",
                        "num2:1:NUMERIC")
                .transforms(transform("prev dur", "DURATION_FROM_PREVIOUS_EVENT", "", "'time_unit':'day'"),
                        transform("next dur", "DURATION_TO_NEXT_EVENT", "", "'time_unit':'day'"),
                        transform("prev type", "PREVIOUS_EVENT_TYPE", "", "'time_unit':'day'"),
                        transform("next type", "NEXT_EVENT_TYPE", "", "'time_unit':'day'"),
                        transform("type", "EVENT_TYPE", "", "'time_unit':'day'"),
                        transform("flag", "EVENT_FLAG", "", "'time_unit':'day'"),
                        transform("in5", "EVENT_TYPE_NDAYS_FROM_CURRENT_DATE", "", "'time_unit':'day','N':5"),
                        transform("dow", "DATE_DERIVED_NUMERIC", "'ts'", "", "'date_attr':'A','replacement':0"),
                        transform("month", "DATE_DERIVED_NUMERIC", "'ts'", "", "'date_attr':'m','replacement':0"),
                        transform("week", "DATE_DERIVED_STRING", "'ts'", "", "'date_attr':'U','replacement':0"),
                        transform("dur", "DATE_DURATION", "'start'", "'time_unit':'day'"),
                        transform("infl", "INFLATED_VALUES", "'num'", "'inflated_values':[0]"),
                        transform("mask", "MASK_INFLATED_VALUES", "'num'", "'inflated_values':[0]"),
                        transform("hour", "HOUR_BASED_FEATURE", "'ts'", "'cycle':'week'"),
                        transform("hour day", "HOUR_BASED_FEATURE", "'ts'", ""),
                        transform("diff", "DIFFERENCE", "'num','num2'", ""),
                        transform("cat", "NUMERIC_TO_CATEGORICAL", "'num2'", ""))
                .output(new String[]{"prev dur", "next dur", "flag", "dow", "month", "dur", "infl", "mask", "diff"},
                        "prev type", "next type", "type", "in5", "week", "hour", "hour day", "cat");
        Pipeline pipeline = stream.read(DRTimeUnit.DAY, 7);
        // num is 0 and num2 is 3 in every row.
        double[] d = {0, 3};
        // For A on Jan 5 at 13:00 with start Jan 1 the test expects 4 days since Jan 1 and 5 days
        // to Jan 10, flag 0 and type empty with no event that day, the sale within N = 5 days, dow
        // 6 for Sunday, month 1, and dur -4 from Jan 1 back to Jan 5. It also expects num 0 as
        // inflated and masked to NaN, diff 0 - 3, week 01, hour of week 6 * 24 + 13 = 157, hour of
        // day 13, and num2 as the category 3.
        List<BaseDataStructure> out = stream.score(pipeline, new ArrayList<>(),
                row("2020-01-05", "A", null, d, "2020-01-05 13:00", "2020-01-01"), 1,
                row("2020-01-05", "B", null, d, "2020-01-05 13:00", "2020-01-01"), 1,
                row("2020-01-10", "A", null, d, "2020-01-10 00:00", "2020-01-01"), 1);

        // Sunday Jan 5, 13:00: events on Jan 1 (all series) and Jan 10 (series A)
        assertArrayEquals(new Object[]{4.0, 5.0, 0.0, 6.0, 1.0, -4.0, 1.0, Double.NaN, -3.0, "new year", "sale",
                "empty", "sale", "01", "157", "13", "3"}, values(out.get(0), "prev dur", "next dur", "flag", "dow",
                "month", "dur", "infl", "mask", "diff", "prev type", "next type", "type", "in5", "week", "hour",
                "hour day", "cat"));
        // B does not see A's sale, so its next-event duration is NaN and both next-event types are
        // empty.
        assertArrayEquals(new Object[]{Double.NaN, "empty", "empty"}, values(out.get(1), "next dur", "next type", "in5"));
        // On the sale day the previous event is still Jan 1, nine days back, while the flag and
        // type report the sale.
        assertArrayEquals(new Object[]{9.0, 1.0, "sale"}, values(out.get(2), "prev dur", "flag", "type"));
    }

    @Test
    void refusesWhatItCannotCompute() {
        // FANCY_NEW_STATS is a transform type with no computation in the pipeline.
        PipelineStream stream = header("y", "date", null, null).events().raw("date:0:DATE:yyyy-MM-dd")
                .transforms(transform("fancy", "FANCY_NEW_STATS", "'y'", "'window':3"))
                .output(new String[]{"fancy"});
        Pipeline pipeline = stream.read(DRTimeUnit.DAY, 7);
        List<BaseDataStructure> history = List.of(row("2020-01-01", null, 1.0, new double[0]));
        // Reading succeeded above, and the failure comes only when the pipeline runs, naming both
        // the feature and the transform.
        NotImplementedException e = assertThrows(NotImplementedException.class,
                () -> stream.score(pipeline, history, row("2020-01-02", null, null, new double[0]), 1));
        assertEquals("Feature [fancy] with transform [FANCY_NEW_STATS] is not supported", e.getMessage());

        // An unknown raw type, by contrast, fails while the parameters are read.
        PipelineStream unknownType = header("y", "date", null, null).events().raw("flag:0:BOOLEAN");
        assertThrows(IllegalArgumentException.class, () -> unknownType.read(DRTimeUnit.DAY, 7));
    }
}
