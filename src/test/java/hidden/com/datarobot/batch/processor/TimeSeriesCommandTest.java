/*
 * Runs a time-series model through the csv command and compares the full output, where each
 * forecast row carries its series id, timestamp, forecast point and forecast distance. The
 * forecast and historical tests run once without and once with --time_series_batch_processing and
 * expect identical text, so both reading paths must agree. The grouping test exercises the path
 * taken when that flag is set.
 */
package hidden.com.datarobot.batch.processor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static hidden.com.datarobot.batch.processor.CsvCommandTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Time-series scoring through the csv command, with and without the streaming readers.
 */
class TimeSeriesCommandTest {
    /**
     * Series A has known sales up to 2024-01-04 and series B up to 2024-01-03; the rows with empty
     * sales are the ones to forecast. Rows are grouped by series and sorted by date.
     */
    static final String SERIES = "date,series,sales\n"
            + "2024-01-01,A,10\n2024-01-02,A,12\n2024-01-03,A,14\n2024-01-04,A,16\n2024-01-05,A,\n2024-01-06,A,\n"
            + "2024-01-01,B,100\n2024-01-02,B,90\n2024-01-03,B,80\n2024-01-04,B,\n";

    /**
     * Adds the model and a yyyy-MM-dd date format to every call, and the output prints its dates
     * in that format.
     */
    static String score(String input, String... args) throws Exception {
        String[] all = new String[args.length + 4];
        all[0] = "--input=-";
        all[1] = "--output=-";
        all[2] = "--model_id=mean-trend-time-series";
        all[3] = "--date_format=yyyy-MM-dd";
        System.arraycopy(args, 0, all, 4, args.length);
        String[] result = run(input, all);
        assertEquals("0", result[0], result[2]);
        return result[1].replace("\r\n", "\n");
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void forecastPointScoring(boolean batchProcessing) throws Exception {
        String flag = "--time_series_batch_processing=" + batchProcessing;
        // Without --forecast_point, each series forecasts from its last row with sales. A
        // therefore gets distances 1 and 2 from 2024-01-04, and B gets distance 1 from 2024-01-03.
        assertEquals("SERIES_ID,TIMESTAMP,FORECAST_POINT,FORECAST_DISTANCE,PREDICTION\n"
                + "A,2024-01-05,2024-01-04,1,16.0\nA,2024-01-06,2024-01-04,2,18.0\n"
                + "B,2024-01-04,2024-01-03,1,80.0\n", score(SERIES, flag));
        // With the point moved to 2024-01-03, A's 2024-01-04 row is forecast (14.0) even though
        // its sales are known, and distances count days from the point. B is unchanged because its
        // point was already that day.
        assertEquals("SERIES_ID,TIMESTAMP,FORECAST_POINT,FORECAST_DISTANCE,PREDICTION\n"
                + "A,2024-01-04,2024-01-03,1,14.0\nA,2024-01-05,2024-01-03,2,16.0\nA,2024-01-06,2024-01-03,3,18.0\n"
                + "B,2024-01-04,2024-01-03,1,80.0\n", score(SERIES, flag, "--forecast_point=2024-01-03"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void historicalPredictionsBetweenStartAndEnd(boolean batchProcessing) throws Exception {
        // The end date is exclusive: only 2024-01-02 and 2024-01-03 are predicted, each from the
        // day before at distance 1, and no row is produced for 2024-01-04.
        assertEquals("SERIES_ID,TIMESTAMP,FORECAST_POINT,FORECAST_DISTANCE,PREDICTION\n"
                        + "A,2024-01-02,2024-01-01,1,10.0\nA,2024-01-03,2024-01-02,1,13.0\n"
                        + "B,2024-01-02,2024-01-01,1,100.0\nB,2024-01-03,2024-01-02,1,85.0\n",
                score(SERIES, "--time_series_batch_processing=" + batchProcessing,
                        "--predictions_start_date=2024-01-02T00:00:00Z", "--predictions_end_date=2024-01-04T00:00:00Z"));
    }

    @Test
    void streamersRefuseRowsNotGroupedBySeries() throws Exception {
        // An A row placed after the B rows breaks the grouping by series, and the flag's reading
        // path rejects it in both forecast and historical mode.
        String regrouped = SERIES + "2024-01-07,A,\n";
        String[] forecast = run(regrouped, "--input=-", "--output=-", "--model_id=mean-trend-time-series",
                "--time_series_batch_processing");
        String[] historical = run(regrouped, "--input=-", "--output=-", "--model_id=mean-trend-time-series",
                "--time_series_batch_processing", "--predictions_start_date=2024-01-02", "--predictions_end_date=2024-01-04");
        for (String[] result : new String[][]{forecast, historical}) {
            assertEquals("1", result[0]);
            assertTrue(result[2].contains("Dataset is malformed: rows should be ordered by (Series ID, Timestamp)"), result[2]);
        }
    }

    @Test
    void intervalsAndDefaultDateFormat() throws Exception {
        // There is no --date_format here, so timestamps print in ISO form with microseconds and Z.
        String[] result = run(SERIES, "--input=-", "--output=-", "--model_id=mean-trend-time-series",
                "--with_intervals", "--interval_length=80", "--passthrough_columns=sales");
        assertEquals("0", result[0], result[2]);
        // The expected bounds for an 80 interval sit at 0.8 and 1.2 times the prediction: 16.0
        // gives 12.8 and 19.2, and 80.0 gives 64.0 and 96.0. The passed-through sales is empty on
        // forecast rows.
        assertEquals("sales,SERIES_ID,TIMESTAMP,FORECAST_POINT,FORECAST_DISTANCE,PREDICTION,"
                + "PREDICTION_80_PERCENTILE_LOW,PREDICTION_80_PERCENTILE_HIGH\n"
                + ",A,2024-01-05T00:00:00.000000Z,2024-01-04T00:00:00.000000Z,1,16.0,12.8,19.2\n"
                + ",A,2024-01-06T00:00:00.000000Z,2024-01-04T00:00:00.000000Z,2,18.0,14.8,21.2\n"
                + ",B,2024-01-04T00:00:00.000000Z,2024-01-03T00:00:00.000000Z,1,80.0,64.0,96.0\n",
                result[1].replace("\r\n", "\n"));
    }
}
