package hidden.com.datarobot.common;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.TimeZone;

/**
 * Helpers shared by the model vertices.
 */
public class VertexHelper {
    public static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

    /**
     * Probabilities are clipped to [CLIP_EPS, 1 - CLIP_EPS] by clipped_logit.
     */
    private static final double CLIP_EPS = 1e-15;

    /**
     * Reads n big-endian ints. A negative n (callers pass -1) means the count comes first in the
     * stream as an int.
     */
    public static int[] readIntArray(DataInputStream dis, int n) throws IOException {
        if (n < 0) {
            n = dis.readInt();
        }
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = dis.readInt();
        }
        return result;
    }

    /**
     * log(p / (1 - p)): 0.5 gives 0, 0 gives -Infinity and 1 gives Infinity.
     */
    public static double logit(double p) {
        return Math.log(p / (1d - p));
    }

    /**
     * logit of p clipped to [1e-15, 1 - 1e-15], so 0 and 1 give finite values.
     */
    public static double clipped_logit(double p) {
        return logit(Math.min(Math.max(p, CLIP_EPS), 1d - CLIP_EPS));
    }
}
