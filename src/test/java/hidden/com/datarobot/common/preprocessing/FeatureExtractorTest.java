/*
 * Tests FeatureExtractor.process. The extractor reads a date format and the index of a numeric
 * date in d, finds the last row that has a target, and returns the rows after it, each filled with
 * its forecast distance, timestamp and the history before it.
 */
package hidden.com.datarobot.common.preprocessing;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.Streams;
import hidden.com.datarobot.common.iterable.Enumerable;
import hidden.com.datarobot.common.time.TimeUtils;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FeatureExtractorTest {

    static FeatureExtractor extractor() throws Exception {
        FeatureExtractor extractor = new FeatureExtractor();
        extractor.readParameters(Streams.of(out -> {
            out.writeLong(1L);
            Streams.string(out, "yyyyMMdd");   // date format
            out.writeInt(1);                   // date index in d
        }));
        return extractor;
    }

    static BaseDataStructure row(int date, Double target) {
        // The date sits in d[1] as a number such as 20200101, which the yyyyMMdd format parses.
        BaseDataStructure row = Streams.row(0, date);
        row.target = target;
        return row;
    }

    @Test
    void predictsRowsAfterLastTargetWithSharedHistory() throws Exception {
        List<BaseDataStructure> rows = List.of(row(20200101, 1.0), row(20200102, null),
                row(20200103, 3.0), row(20200104, null), row(20200105, null));
        List<BaseDataStructure> out = new ArrayList<>();
        extractor().process(Enumerable.from(rows)).forEach(out::add);

        // The last target is on Jan 3, so only the Jan 4 and Jan 5 rows come back.
        assertEquals(2, out.size());
        // The input row objects are returned, filled in place.
        assertSame(rows.get(3), out.get(0));
        assertEquals(1.0, out.get(0).forecast_distance);
        assertEquals(2.0, out.get(1).forecast_distance);
        assertEquals(TimeUtils.toMilliseconds("2020-01-05", "yyyy-MM-dd"), out.get(1).timestamp);
        // History is every row up to the last target, the untargeted Jan 2 row included, and both
        // outputs hold the same list.
        assertEquals(rows.subList(0, 3), out.get(0).history);
        assertSame(out.get(0).history, out.get(1).history);
    }

    @Test
    void rowsWithoutAnyTargetHaveNoForecastPoint() throws Exception {
        FeatureExtractor extractor = extractor();
        // With no target there is no forecast point, and the exception comes from the process call
        // itself.
        assertThrows(IndexOutOfBoundsException.class,
                () -> extractor.process(Enumerable.from(List.of(row(20200101, null)))));
    }
}
