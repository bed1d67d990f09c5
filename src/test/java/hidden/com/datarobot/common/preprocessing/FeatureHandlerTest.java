/*
 * Tests FeatureHandler.process, which copies input d and s values into output slots by paired
 * index lists and then applies the overrides keyed by name. The tests also cover
 * BaseDataStructure's get and set by name, which use the output meta info that the handler
 * attaches. handler() writes the serial id, the four index lists, the output names, and the
 * exposure and weight names.
 */
package hidden.com.datarobot.common.preprocessing;

import hidden.com.datarobot.common.BaseDataStructure;
import hidden.com.datarobot.common.Streams;
import hidden.com.datarobot.drmatrix.DenseDoubleArray;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FeatureHandlerTest {

    static FeatureHandler handler() throws Exception {
        FeatureHandler handler = new FeatureHandler();
        handler.readParameters(Streams.of(out -> {
            out.writeLong(1L);
            // Input and output lists pair by position: in d[2] goes to out d[0], and in d[0] goes
            // to out d[1].
            Streams.ints(out, 2, 0);                // in_double_idx
            Streams.ints(out, 0, 1);                // out_double_idx
            Streams.ints(out, 1);                   // in_string_idx
            Streams.ints(out, 0);                   // out_string_idx
            Streams.strings(out, "x0", "x1");       // output meta info: numeric names
            Streams.strings(out, "s0", "x1");       // string names
            Streams.string(out, "exp");             // exposure name
            Streams.string(out, "");                // weight name: none
        }));
        return handler;
    }

    static BaseDataStructure output() {
        BaseDataStructure out = new BaseDataStructure();
        out.d = new DenseDoubleArray(1, 2);
        out.s = new String[2];
        return out;
    }

    @Test
    void copiesValuesThenAppliesOverridesByName() throws Exception {
        BaseDataStructure in = Streams.row(1, 2, 3);
        in.s = new String[]{"a", "b"};
        // The overrides name x1, which is both a numeric and a string output, the exposure, and
        // the string s0 with the text NaN.
        in.overrideValues = new HashMap<>(Map.of("x1", 5, "exp", 2.0, "s0", "NaN"));
        BaseDataStructure out = output();
        handler().process(in, out);

        assertEquals(3.0, out.d.get(0));
        // The override 5 replaces the 1.0 copied from in d[0], and the integer is stored as a
        // double.
        assertEquals(5.0, out.d.get(1));
        // s0 took b and then the NaN override, which is stored as an empty string; out s[1] has no
        // input pair and the x1 override went to the numeric slot, so it stays null.
        assertArrayEquals(new String[]{"", null}, out.s);
        assertEquals(2.0, out.exposure);
        assertEquals(3.0, out.get("x0"));
        // The empty weight name reads back as null.
        assertNull(out.metaInfo.weightName);
    }

    @Test
    void namesResolveInLookupOrder() throws Exception {
        BaseDataStructure in = Streams.row(1, 2, 3);
        in.s = new String[]{"a", "b"};
        BaseDataStructure out = output();
        handler().process(in, out);
        out.metaInfo.targetName = "x1";
        out.metaInfo.seriesIdName = "sid";

        assertEquals(1.0, out.get("x1"));                       // numeric before string and target
        // set parses text for numeric slots, and NA becomes NaN.
        assertTrue(out.set("x1", "7"));
        assertEquals(7.0, out.d.get(1));
        assertTrue(out.set("x0", "NA"));
        assertTrue(Double.isNaN(out.d.get(0)));
        // A name that matches no feature can still match the meta info's series id name.
        assertTrue(out.set("sid", "A"));
        assertEquals("A", out.get("sid"));
        // For an unknown name, set returns false while get throws.
        assertFalse(out.set("unknown", 1.0));
        assertThrows(IllegalArgumentException.class, () -> out.get("unknown"));
        // The exposure slot takes only a Double, so an Integer fails the cast there.
        assertThrows(ClassCastException.class, () -> out.set("exp", 1));
        // Without meta info, lookup by name is unsupported.
        assertThrows(UnsupportedOperationException.class, () -> new BaseDataStructure().get("x0"));
    }
}
