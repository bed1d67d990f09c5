/*
 * Checks the csv subcommand end to end by starting Main in a child JVM with this test's java
 * executable and classpath. Each test then asserts on the exit code, stdout, stderr and the output
 * file. run is the shared launcher, and the explanations, time-series and tracking tests also use
 * it together with ROWS. score adds input and output files under the per-test temporary directory
 * and insists on exit code 0. The tests show exit code 2 for option errors and 1 for model or
 * scoring errors.
 */
package hidden.com.datarobot.batch.processor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the csv command in its own JVM, as the README's start command does, on the stand-in models.
 */
class CsvCommandTest {
    /**
     * Three rows, each with an id and three numbers. The expected predictions 9.0, 9.0 and 10.25
     * used across the tests fit 10 + 1.5*x1 - 2*x2 + 0.5*x3; for row 3 that is 10 + 0.75 - 0 - 0.5
     * = 10.25.
     */
    static final String ROWS = "id,x1,x2,x3\n1,1,2,3\n2,4,5,6\n3,0.5,0,-1\n";

    @TempDir
    Path dir;

    /**
     * Exit code, stdout and stderr of one run.
     */
    static String[] run(String stdin, String... args) throws IOException, InterruptedException {
        // Uses the running JVM's java binary and classpath so the child sees the same compiled
        // classes; "csv" always comes before the caller's arguments.
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                Main.class.getName(), "csv"));
        command.addAll(Arrays.asList(args));
        File out = File.createTempFile("out", ".txt");
        File err = File.createTempFile("err", ".txt");
        // Output and errors go to files rather than pipes, so a child that writes a lot cannot
        // stall on a full pipe while this method waits.
        Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
        process.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
        // Closing stdin gives the child end of input; with --input=- the child would otherwise
        // wait for more. The close is needed even when the text is empty.
        process.getOutputStream().close();
        // Fails the test if the child has not exited within 60 seconds; exitValue below may only
        // be called after the child exits.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // All three values are strings, so tests compare the exit code against "0", "1" or "2".
        return new String[]{String.valueOf(process.exitValue()), Files.readString(out.toPath()), Files.readString(err.toPath())};
    }

    Path write(String name, String text, Charset charset) throws IOException {
        return Files.write(dir.resolve(name), text.getBytes(charset));
    }

    /**
     * Every call writes in.csv and out.csv in the same temporary directory, so a second call in
     * one test overwrites the first. stderr becomes the failure message when the exit code is not
     * 0, and CRLF is turned into LF so expected text can use \n.
     */
    String score(String input, String... args) throws Exception {
        Path in = write("in.csv", input, StandardCharsets.UTF_8);
        Path out = dir.resolve("out.csv");
        List<String> all = new ArrayList<>(Arrays.asList("--input=" + in, "--output=" + out));
        all.addAll(Arrays.asList(args));
        String[] result = run("", all.toArray(new String[0]));
        assertEquals("0", result[0], result[2]);
        return Files.readString(out).replace("\r\n", "\n");
    }

    @Test
    void helpAndBadOptions() throws Exception {
        String[] help = run("", "--help");
        assertEquals("0", help[0]);
        // Help goes to stdout with exit code 0, unlike option errors, which exit with 2 and print
        // to stderr.
        assertTrue(help[1].contains("csv --input=FILE --output=FILE") && help[1].contains("--passthrough_columns=<value>"));

        String[] unknown = run("", "--bogus=1");
        assertEquals("2", unknown[0]);
        assertEquals("Error: Unknown option=[bogus].", unknown[2].trim());

        String[] empty = run("", "--input=");
        assertEquals("2", empty[0]);
        assertTrue(empty[2].contains("--input= can't be an empty string"));
    }

    @Test
    void optionValueKeepsItsEqualsSignsAndDoubleHyphens() throws Exception {
        // Both the path and the prediction name contain "--" and "=", so only the first "=" of
        // each option may split the name from the value.
        Path in = Files.createDirectories(dir.resolve("a--b=c")).resolve("in.csv");
        Files.writeString(in, ROWS);
        // --output=- sends the scored rows to stdout, which is read back as result[1].
        String[] result = run("", "--input=" + in, "--output=-", "--model_id=linear-regression", "--pred_name=y=a--b");
        assertEquals("0", result[0], result[2]);
        assertEquals("y=a--b\n9.0\n9.0\n10.25\n", result[1].replace("\r\n", "\n"));
    }

    @Test
    void crlfFileWithLineBreakInsideAQuotedValue() throws Exception {
        // A line break inside quotes stays part of one value and is written back quoted. x1 and x2
        // are dropped because only note and x3 pass through, and they come ahead of the prediction
        // column.
        assertEquals("note,x3,PREDICTION\n\"two\nlines\",3,9.0\nplain,6,9.0\n",
                score("x1,x2,note,x3\r\n1,2,\"two\nlines\",3\r\n4,5,plain,6\r\n",
                        "--model_id=linear-regression", "--passthrough_columns=note,x3"));
    }

    @Test
    void regressionScoresEveryRowInOrder() throws Exception {
        assertEquals("PREDICTION\n9.0\n9.0\n10.25\n", score(ROWS, "--model_id=linear-regression"));
        // The passthrough list is given as x2,id, yet the output has id before x2, matching the
        // input's column order.
        assertEquals("id,x2,y\n1,2,9.0\n2,5,9.0\n3,0,10.25\n",
                score(ROWS, "--model_id=linear-regression", "--pred_name=y", "--passthrough_columns=x2,id"));
        // All passes every input column through unchanged.
        assertEquals("id,x1,x2,x3,PREDICTION\n1,1,2,3,9.0\n2,4,5,6,9.0\n3,0.5,0,-1,10.25\n",
                score(ROWS, "--model_id=linear-regression", "--passthrough_columns=All"));
    }

    @Test
    void regressionThroughStdinAndStdout() throws Exception {
        String[] result = run(ROWS, "--input=-", "--output=-", "--model_id=linear-regression", "--log_level=INFO");
        assertEquals("0", result[0]);
        assertEquals("PREDICTION\n9.0\n9.0\n10.25\n", result[1].replace("\r\n", "\n"));
        // Log lines at INFO go to stderr, which leaves stdout holding only the scored rows.
        assertTrue(result[2].contains("INFO"));
    }

    @Test
    void regressionWithDelimiterQuoteAndEncoding() throws Exception {
        // The file is written in ISO-8859-1 with ';' as delimiter, and the first name contains the
        // delimiter.
        Path in = write("in.csv", "name;x1;x2;x3\n\"Zoë; A\";1;2;3\n\"Bär\";4;5;6\n", StandardCharsets.ISO_8859_1);
        Path out = dir.resolve("out.csv");
        String[] result = run("", "--input=" + in, "--output=" + out, "--model_id=linear-regression",
                "--delimiter=;", "--quote_char=\"", "--encoding=ISO-8859-1", "--passthrough_columns=name");
        assertEquals("0", result[0], result[2]);
        // The output keeps the input encoding and delimiter; only the value holding ';' is quoted
        // again.
        assertEquals("name;PREDICTION\n\"Zoë; A\";9.0\nBär;9.0\n",
                new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1).replace("\r\n", "\n"));
    }

    @Test
    void manySmallChunksOnManyWorkersKeepTheOrderAndLogToAFile() throws Exception {
        StringBuilder input = new StringBuilder("id,x1,x2,x3\n");
        StringBuilder expected = new StringBuilder("id,PREDICTION\n");
        for (int i = 0; i < 500; i++) {
            input.append(i).append(',').append(i).append(",0,0\n");
            // With x2 and x3 at 0, the prediction is 10 + 1.5*i, for example 13.0 for i = 2.
            expected.append(i).append(',').append(10 + 1.5 * i).append('\n');
        }
        Path log = dir.resolve("log.txt");
        assertEquals(expected.toString(), score(input.toString(), "--model_id=linear-regression", "--passthrough_columns=id",
                "--chunk_size=3", "--workers_number=4", "--buffer_size=2", "--log_level=DEBUG", "--log_file=" + log));
        String logged = Files.readString(log);
        // 500 rows in chunks of 3 make 166 full chunks and one chunk of 2, so 167. The DEBUG lines
        // must reach the log file.
        assertTrue(logged.contains("DEBUG") && logged.contains("Chunks created = [167]"), logged);
    }

    @Test
    void classificationGivesOneProbabilityPerLabel() throws Exception {
        // The --pred_name value is not used for classification: the headers come from the labels.
        String[] lines = score(ROWS, "--model_id=softmax-classification", "--pred_name=ignored").split("\n");
        assertEquals("target_low_PREDICTION,target_mid_PREDICTION,target_high_PREDICTION", lines[0]);
        assertEquals(4, lines.length);
        for (int i = 1; i < lines.length; i++) {
            double sum = 0;
            for (String p : lines[i].split(",")) {
                sum += Double.parseDouble(p);
            }
            // Each row's probabilities must add up to 1 within 1e-9.
            assertEquals(1.0, sum, 1e-9);
        }
    }

    @Test
    void genericModelScoresWholeChunks() throws Exception {
        // chunk_size 2 splits the three rows into chunks of 2 and 1. SUM adds x1..x3 without id
        // (1+2+3 = 6, 0.5+0-1 = -0.5). LARGEST names the column with the largest value, which is
        // x1 in row 3 since 0.5 > 0 > -1.
        assertEquals("SUM,LARGEST\n6.0,x3\n15.0,x3\n-0.5,x1\n", score(ROWS, "--model_id=summary-generic", "--chunk_size=2"));
    }

    @Test
    void modelIdPicksTheModel() throws Exception {
        // Without --model_id the run exits with 1 and asks for a model; an unknown id also exits
        // with 1 and lists every known id.
        String[] none = run(ROWS, "--input=-", "--output=-");
        assertEquals("1", none[0]);
        assertTrue(none[2].contains("choose one with --model_id"));

        String[] unknown = run(ROWS, "--input=-", "--output=-", "--model_id=nope");
        assertEquals("1", unknown[0]);
        assertTrue(unknown[2].contains("Model [nope] not found") && unknown[2].contains("linear-regression")
                && unknown[2].contains("softmax-classification") && unknown[2].contains("summary-generic"), unknown[2]);
    }

    @Test
    void scoringErrorExitsNonZeroWithOneLine() throws Exception {
        String[] result = run("x1,x2,x3\n1,a,3\n", "--input=-", "--output=-", "--model_id=linear-regression", "--log_level=OFF");
        assertEquals("1", result[0]);
        // With logging off, stderr holds exactly one line: the error naming the column and the bad
        // value.
        assertEquals(1, result[2].trim().split("\n").length);
        assertTrue(result[2].contains("Column [x2] is not a number: a"), result[2]);
    }
}
