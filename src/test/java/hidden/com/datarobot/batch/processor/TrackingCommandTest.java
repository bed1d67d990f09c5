/*
 * Checks prediction tracking by writing a properties file that names a deployment, a spool file
 * and an agent output file. Each test runs the csv command with --enable_mlops and that config,
 * then reads back the JSON lines written. With --disable_agent the records land in the spool file;
 * through the agent they land in the agent output file, and track reads whichever of the two
 * exists.
 */
package hidden.com.datarobot.batch.processor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static hidden.com.datarobot.batch.processor.CsvCommandTest.ROWS;
import static hidden.com.datarobot.batch.processor.CsvCommandTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Scores tracked with --enable_mlops through the tracking stand-in, which records to a file.
 */
class TrackingCommandTest {
    @TempDir
    Path dir;

    List<String> track(String... args) throws Exception {
        // Written afresh in the per-test directory on each call; the agent test reuses it for its
        // second, direct run.
        Path config = Files.writeString(dir.resolve("mlops.properties"), "deployment_id=dep-1\nspool_file="
                + dir.resolve("spool.jsonl") + "\nagent_url=http://localhost:1\nAGENT_OUTPUT_FILE=" + dir.resolve("agent.jsonl") + "\n");
        String[] all = new String[args.length + 4];
        System.arraycopy(new String[]{"--input=-", "--output=-", "--enable_mlops", "--config=" + config}, 0, all, 0, 4);
        System.arraycopy(args, 0, all, 4, args.length);
        String[] result = run(ROWS, all);
        assertEquals("0", result[0], result[2]);
        // Prefers the spool file when it exists and falls back to the agent output; if neither
        // file was written, readAllLines throws.
        Path spool = dir.resolve(Files.exists(dir.resolve("spool.jsonl")) ? "spool.jsonl" : "agent.jsonl");
        return Files.readAllLines(spool);
    }

    @Test
    void regressionChunksAreSpooled() throws Exception {
        List<String> records = track("--model_id=linear-regression", "--disable_agent", "--chunk_size=2", "--workers_number=1");
        // chunk_size 2 on one worker gives chunks of 2 and 1 rows. Each chunk produces a
        // predictions_data line followed by a deployment_stats line, so there are four records.
        assertEquals(4, records.size());
        // Feature values are recorded as the input strings, while regression predictions are
        // numbers.
        assertEquals("{\"type\":\"predictions_data\",\"model_id\":\"linear-regression\",\"deployment_id\":\"dep-1\","
                + "\"features\":[{\"id\":\"1\",\"x1\":\"1\",\"x2\":\"2\",\"x3\":\"3\"},{\"id\":\"2\",\"x1\":\"4\",\"x2\":\"5\",\"x3\":\"6\"}],"
                + "\"predictions\":[9.0,9.0]}", records.get(0));
        assertTrue(records.get(1).contains("\"type\":\"deployment_stats\"") && records.get(1).contains("\"num_predictions\":2"));
        assertTrue(records.get(2).contains("\"predictions\":[10.25]"));
        assertTrue(records.get(3).contains("\"num_predictions\":1"));
    }

    @Test
    void classificationPredictionsAreLabelMaps() throws Exception {
        String record = track("--model_id=softmax-classification", "--disable_agent", "--passthrough_columns=id").get(0);
        // Classification predictions are recorded as label-to-probability maps, with labels
        // lacking the target_ and _PREDICTION parts of the output headers.
        assertTrue(record.contains("\"predictions\":[{\"low\":0.020950972397992207,\"mid\":0.5139803630125483,\"high\":0.46506866458945945},"), record);
    }

    @Test
    void agentPathNeedsAToken() throws Exception {
        // With a token and without --disable_agent, the records name the agent.
        assertTrue(track("--model_id=linear-regression", "--dr_token=secret").get(0).contains("\"agent\":\"http://localhost:1\""));

        // Same config but no token: the run exits with 1 and prints a single error line.
        String[] result = run(ROWS, "--input=-", "--output=-", "--model_id=linear-regression", "--enable_mlops",
                "--config=" + dir.resolve("mlops.properties"));
        assertEquals("1", result[0]);
        assertEquals("Error: --dr_token is required to track through the agent", result[2].trim());
    }
}
