/*
 * Test helper: of runs a Writer once against a DataOutputStream backed by memory and returns the
 * bytes as a DRDataInputStream. string, strings and ints write length-prefixed values in that
 * stream layout, and row builds a one-row dense BaseDataStructure.
 */
package hidden.com.datarobot.common;

import hidden.com.datarobot.drmatrix.DenseDoubleArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes parameter streams in the layout the readers take, and builds rows.
 */
public class Streams {
    public interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    public static DRDataInputStream of(Writer writer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        writer.write(out);
        out.flush();
        return new DRDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** DRDataInputStream.readString's layout: byte count, then UTF-8. */
    public static void string(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The prefix counts UTF-8 bytes, not characters, so a two-byte character adds 2.
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static void strings(DataOutputStream out, String... values) throws IOException {
        // Array layout: the element count first, then each element.
        out.writeInt(values.length);
        for (String value : values) {
            string(out, value);
        }
    }

    public static void ints(DataOutputStream out, int... values) throws IOException {
        out.writeInt(values.length);
        for (int value : values) {
            out.writeInt(value);
        }
    }

    public static BaseDataStructure row(double... values) {
        BaseDataStructure row = new BaseDataStructure();
        row.d = new DenseDoubleArray(1, values.length);
        for (int i = 0; i < values.length; i++) {
            row.d.set(i, values[i]);
        }
        // An empty string array rather than null, so s has length 0.
        row.s = new String[0];
        return row;
    }
}
