/*
 * Turns a character stream into an iterator of rows keyed by column name. The constructor sniffs
 * the line ending from a buffered prefix, builds an auto-detecting univocity parser, rejects
 * duplicate header labels and records each unquoted header's position as the schema. next then
 * pairs each record's values with the headers and strips one layer of surrounding quotes from
 * names and values, because the parser is told to keep them.
 */
package hidden.com.datarobot.batch.processor.io;

import hidden.com.univocity.parsers.common.IterableResult;
import hidden.com.univocity.parsers.common.ParsingContext;
import hidden.com.univocity.parsers.common.ResultIterator;
import hidden.com.univocity.parsers.common.record.Record;
import hidden.com.univocity.parsers.csv.CsvParser;
import hidden.com.univocity.parsers.csv.CsvParserSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Read csv file trough {@link ResultIterator}
 */
class CsvReader implements IReader {

    private final ResultIterator<Record, ParsingContext> records;

    private final String[] headerLabels;
    private final Map<String, Integer> headerMap;

    CsvReader(Reader reader, Character separator, Character quoteChar) {

        // Buffering lets the line-ending sniff mark and reset the stream before the parser reads
        // anything.
        BufferedReader bufferedReader = new BufferedReader(reader);

        CsvParser csvParser = buildCsvParser(separator, bufferedReader, quoteChar);

        IterableResult<Record, ParsingContext> iterableResult = csvParser.iterateRecords(bufferedReader);

        String[] headerLabels = iterableResult.getContext().parsedHeaders();
        validatedHeaders(headerLabels);
        this.headerLabels = headerLabels;

        records = iterableResult.iterator();
        // Keys are the unquoted labels and values are their column positions, in file order.
        headerMap = buildHeaderMap(headerLabels);
    }

    CsvReader(Reader reader, Character separator) {
        this(reader, separator, null);
    }

    private static CsvParser buildCsvParser(Character separator, BufferedReader bufferedReader, Character quoteChar) {
        CsvParserSettings settings = new CsvParserSettings();

        // separator
        if (separator == null) {
            settings.detectFormatAutomatically();
        } else {
            // A given separator is handed to format detection instead of being set directly on the
            // format.
            settings.detectFormatAutomatically(separator);
        }

        // First row is taken as the header
        settings.setHeaderExtractionEnabled(true);

        // Remove limit on characters allowed per field
        settings.setMaxCharsPerColumn(-1);
        // Empty fields come back as "" rather than null, which removeQuotes relies on because it
        // calls startsWith on every value.
        settings.setNullValue("");
        settings.setMaxColumns(20000);
        settings.trimValues(false);
        // Quotes stay in the parsed values, and removeQuotes strips them afterwards in next and
        // for the schema.
        settings.setKeepQuotes(true);
        if (null != quoteChar) {
            settings.getFormat().setQuote(quoteChar);
            // An explicit quote char turns quote detection off, so the given char is used as is.
            settings.setQuoteDetectionEnabled(false);
        }

        tryToDetectLineSeparator(bufferedReader).ifPresent(
                lineSeparator -> {
                    // When a line ending was found, it is fixed on the format and the parser's own
                    // detection is switched off.
                    settings.setLineSeparatorDetectionEnabled(false);
                    settings.getFormat().setLineSeparator(lineSeparator);
                }
        );

        return new CsvParser(settings);
    }

    private static Optional<String> tryToDetectLineSeparator(BufferedReader bufferedReader) {
        try {
            // Marks the stream, reads at most 4096 chars and resets, so the parser still starts
            // from the first char. On empty input read returns -1, the loop is skipped and no
            // ending is found.
            bufferedReader.mark(4096);
            char[] chars = new char[4096];
            int charCount = bufferedReader.read(chars);
            bufferedReader.reset();

            Set<String> uniqueLineEndings = new HashSet<>();
            int i = 0;
            while (i < charCount) {
                // A CR followed by an LF counts as one CRLF, and the extra increment skips the LF.
                if (chars[i] == '\r' && i + 1 < charCount && chars[i + 1] == '\n') {
                    uniqueLineEndings.add("\r\n");
                    i++;
                } else if ((chars[i] == '\r' && i < charCount - 1) || chars[i] == '\n') {
                    uniqueLineEndings.add(String.valueOf(chars[i]));
                }
                i++;
            }

            // A single ending kind is used as is. With mixed kinds CRLF wins when present, as a
            // bare LF or CR beside it is taken to sit inside a quoted value; otherwise a one-char
            // ending is picked, and which one depends on set order. If none is found, or on an IO
            // error, auto-detection stays on.
            if (uniqueLineEndings.size() == 1) {
                return Optional.of(uniqueLineEndings.iterator().next());
            } else if (uniqueLineEndings.contains("\r\n")) {
                return Optional.of("\r\n");
            } else {
                return uniqueLineEndings.stream().filter(s -> s.length() == 1).findFirst();
            }
        } catch (IOException ignore) {
            return Optional.empty();
        }
    }

    private static void validatedHeaders(String[] headers) {

        // Labels are compared exactly as parsed, before quotes are removed.
        Set<String> uniqueHeaders = new HashSet<>(headers.length);

        for (String header : headers) {
            if (uniqueHeaders.contains(header)) {
                throw new IllegalArgumentException("Csv file contains duplicated headers.");
            } else {
                uniqueHeaders.add(header);
            }
        }
    }
    private static Map<String, Integer> buildHeaderMap(String[] headerLabels) {
        Map<String, Integer> headerMap = new LinkedHashMap<>();

        for (int i = 0; i < headerLabels.length; i++) {
            headerMap.put(removeQuotes(headerLabels[i]), i);
        }

        return headerMap;
    }


    @Override
    public boolean hasNext() {
        return records.hasNext();
    }

    @Override
    public LinkedHashMap<String, ?> next() {
        Record record = records.next();

        // Values beyond the header count are dropped, and short rows yield fewer keys: with 3
        // headers, a 5-value row gives 3 entries and a 2-value row gives 2.
        int recordSize = Math.min(record.getValues().length, headerLabels.length);
        LinkedHashMap<String, String> result = new LinkedHashMap<>(headerLabels.length);

        for (int columnIndex = 0; columnIndex < recordSize; columnIndex++) {
            String columnName = headerLabels[columnIndex];
            // The lookup is by header name, which the constructor's duplicate check keeps unique.
            String columnValue = record.getString(columnName);

            result.put(
                    removeQuotes(columnName),
                    removeQuotes(columnValue)
            );
        }

        return result;
    }

    private static String removeQuotes(String value) {
        // Strips a leading quote, then the trailing one; if the value does not end in a quote, the
        // next remaining quote is removed instead, so '"a"b' becomes 'ab'. Values that do not
        // start with a quote pass through unchanged.
        if (value.startsWith("\"")) {
            value = value.replaceFirst("\"", "");
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            } else {
                value = value.replaceFirst("\"", "");
            }
        }
        return value;
    }

    @Override
    public void remove() {
        // Nothing todo
    }

    @Override
    public Map<String, Integer> getSchema() {
        // Returns the reader's own map, so callers see the same instance built in the constructor.
        return this.headerMap;
    }
}
