/*
 * Writes result messages as CSV rows to a stream with Excel-style settings. The header row is
 * written once, from the keys of the first message's first output row, and the stream is flushed
 * after each message.
 */
package hidden.com.datarobot.batch.processor.engine.callback;

import hidden.com.datarobot.batch.processor.engine.interfaces.ICallback;
import hidden.com.datarobot.batch.processor.engine.interfaces.Message;
import hidden.com.univocity.parsers.csv.Csv;
import hidden.com.univocity.parsers.csv.CsvWriter;
import hidden.com.univocity.parsers.csv.CsvWriterSettings;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

/**
 * Callback implementation {@link ICallback}
 */
class OutputStreamCallback implements ICallback {

    private final CsvWriter csvWriter;
    /**
     * Counts the messages written; only its zero state is read, to decide when to write the
     * header.
     */
    private int processedChunks;

    protected OutputStreamCallback(OutputStream file, Character separator, Charset charset) {

        CsvWriterSettings settings = Csv.writeExcel();
        // A null separator keeps the Excel default delimiter.
        if (null != separator) settings.getFormat().setDelimiter(separator);
        // Remove limit on characters allowed per field
        settings.setMaxCharsPerColumn(-1);
        settings.setMaxColumns(20000);
        csvWriter = new CsvWriter(file, charset, settings);
        processedChunks = 0;
    }

    @Override
    public void callback(Message message) {
        if (processedChunks == 0) {
            // The first message needs at least one output row or get(0) throws. Later rows are
            // written by value order, so their keys must follow the same order as this header.
            csvWriter.writeHeaders(retrieveHeaders(message.getOutput().get(0)));
        }

        for (LinkedHashMap<String, ?> result : message.getOutput()) {
            csvWriter.writeRow(result.values());
        }

        csvWriter.flush();

        processedChunks++;
    }

    protected String[] retrieveHeaders(LinkedHashMap<String, ?> input) {
        return input.keySet().toArray(new String[0]);
    }
}
