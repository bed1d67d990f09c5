/*
 * Reads length-prefixed UTF-8 strings and string-to-int maps from a buffered stream, taking
 * integers in DataInputStream's big-endian order. readStringIntMap builds on readString, and both
 * share one reusable byte buffer.
 */
package hidden.com.datarobot.common;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DRDataInputStream extends DataInputStream {
    private byte[] buffer = new byte[65535];

    public DRDataInputStream(InputStream is) {
        super(new BufferedInputStream(is));
    }

    public String readString() throws IOException {
        int len = readInt();
        // The buffer only grows: a length of 70000 exceeds the initial 65535 and allocates 140000
        // bytes, which later reads of up to that length reuse.
        if (len > buffer.length) {
            buffer = new byte[len * 2];
        }

        // readFully waits until len bytes are in, and throws EOFException if the stream ends first.
        readFully(buffer, 0, len);
        return new String(buffer, 0, len, StandardCharsets.UTF_8);
    }

    /**
     * Expects an int count followed by that many string-then-int pairs. A repeated key keeps its
     * last value, and a count of zero or less yields an empty map.
     */
    public Map<String, Integer> readStringIntMap() throws IOException {
        Map<String, Integer> map = new HashMap<>();
        int size = readInt();
        for (int i = 0; i < size; i++) {
            String key = readString();
            int value = readInt();
            map.put(key, value);
        }
        return map;
    }
}
