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
}
