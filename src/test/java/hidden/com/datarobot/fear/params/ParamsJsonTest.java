/*
 * Checks that pipeline parameter JSON deserializes through Gson into Pipeline, MetaData and Task,
 * and that TransformJson parses the same processed-column entry. The JSON is written with single
 * quotes, which are swapped for double quotes before parsing.
 */
package hidden.com.datarobot.fear.params;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hidden.com.datarobot.common.time.DRTimeUnit;
import hidden.com.datarobot.common.time.TimeUtils;
import hidden.com.datarobot.fear.CalendarEvents;
import hidden.com.datarobot.fear.FeatureTransformType;
import hidden.com.datarobot.fear.TransformJson;
import hidden.com.datarobot.fear.rolling.Execution;
import hidden.com.datarobot.fear.tuples.Tuples;
import hidden.com.google.gson.Gson;

import java.util.List;
import org.junit.jupiter.api.Test;

class ParamsJsonTest {

    /**
     * The arguments mix a float window, a lower-case method, a [count, unit] period and [hour,
     * weight] pairs.
     */
    private static final String TRANSFORM = "{'name':'y (7 day mean)','transform':'NUMERIC_STATS','parents':['y'],"
            + "'params':{'classname':'Stats','output_vartype':'N','arguments':{'window':7.0,'method':'mean',"
            + "'period':[7,'DAY'],'hour_of_week_weights':[[0,1.5],[1,2.0]]}}}";

    @Test
    void readsPipelineParameters() {
        // The calendar gives event dates as yyyymmdd numbers, and event_csd gives each event's
        // series, null for the first.
        String json = ("{'metadata':{'time_step':[1,'DAY'],'time_unit':'DAY','cross_sectional_dimension':'sid',"
                + "'metadata':{'universe_var_types':{'sid':'N'}},'common_events':{'xmas':[[2019,12,25],[2020,12,25]]},"
                + "'calendar':{'datetime_format':'%Y%m%d','event_dates':[20200101,20200110],"
                + "'event_types':['new year','sale'],'event_csd':[null,'1']}},"
                + "'processed_columns':[" + TRANSFORM + "],'taskplans':[{'tasks':[]}]}").replace('\'', '"');
        Pipeline pipeline = new Gson().fromJson(json, Pipeline.class);

        MetaData metaData = pipeline.getMetadata();
        assertEquals(new Tuples.TimeDelta(1, DRTimeUnit.DAY), metaData.getTimeStep());
        // Each [year, month, day] triple becomes a date that prints in ISO form.
        assertEquals("[2019-12-25, 2020-12-25]", metaData.getCommonEvents().get("xmas").toString());
        CalendarEvents events = metaData.getEvents();
        long sale = TimeUtils.toMilliseconds("2020-01-10 12:00", "yyyy-MM-dd HH:mm");
        // Series id 1.0 finds the sale stored for series 1 at noon on its day. Series 2 has no
        // event that day, and its previous event is the new year entry, whose series is null.
        assertEquals("sale", events.getEvent("1.0", sale).type);
        assertNull(events.getEvent("2", sale));
        assertEquals("new year", events.getPreviousEventButNotCurrent("2", sale).type);

        // Window 7.0 reads as 7 and mean as Execution.MEAN, and only the weight of each [hour,
        // weight] pair is kept.
        Task task = pipeline.processedColumns[0].params;
        assertEquals(7, task.getWindowSize());
        assertEquals(Execution.MEAN, task.getMethod());
        assertEquals(new Tuples.TimeDelta(7, DRTimeUnit.DAY), task.getPeriod());
        assertEquals(List.of(1.5, 2.0), task.getHourOfWeekWeights());
        assertEquals('N', task.getOutputVartype());
        assertEquals(0, pipeline.taskplans[0].tasks.length);
    }

    @Test
    void readsTransformJson() {
        TransformJson transform = TransformJson.parseString(TRANSFORM.replace('\'', '"'));
        assertEquals("y (7 day mean)", transform.getName());
        assertEquals(FeatureTransformType.NUMERIC_STATS, transform.getType());
        assertArrayEquals(new String[]{"y"}, transform.getParents());
        assertEquals("MEAN", transform.getMethod());
        assertEquals(new Tuples.TimeDelta(7, DRTimeUnit.DAY), transform.getArgumentAsTimeStep("period"));
        assertEquals(List.of(1.5, 2.0), transform.getArgumentAsDoubleList("hour_of_week_weights"));
        // The four are window, method, period and hour_of_week_weights.
        assertEquals(4, transform.getArguments().size());
        // An unknown transform name maps to UNSUPPORTED instead of failing the parse.
        assertEquals(FeatureTransformType.UNSUPPORTED,
                TransformJson.parseString("{'transform':'SOMETHING_NEW'}".replace('\'', '"')).getType());
    }
}
