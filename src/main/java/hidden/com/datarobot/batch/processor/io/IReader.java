package hidden.com.datarobot.batch.processor.io;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Prediction data format
 * Structure Map>field_name, value>
 */
public interface IReader extends Iterator<LinkedHashMap<String, ?>> {
    /**
     * Maps each unquoted column name to its position in the file.
     */
    Map<String, Integer> getSchema();
}
