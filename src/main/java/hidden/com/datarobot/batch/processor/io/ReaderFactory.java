/*
 * Builds CSV readers: the two-argument form leaves the quote char to detection, and the
 * three-argument form fixes it.
 */
package hidden.com.datarobot.batch.processor.io;

import java.io.Reader;

/**
 * Factory method for {@link CsvReader}
 */
public class ReaderFactory {

    public IReader getCsvReader(Reader reader, Character separator) {
        return new CsvReader(reader, separator);
    }

    public IReader getCsvReader(Reader reader, Character separator, Character quoteChar) {
        return new CsvReader(reader, separator, quoteChar);
    }
}
