package hidden.com.datarobot.common;

import java.util.TimeZone;

/**
 * Helpers shared by the model vertices.
 */
public class VertexHelper {
    public static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
}
