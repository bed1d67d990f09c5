/*
 * Gives HashMap<String, Double> its own class name and adds no members.
 */
package hidden.com.datarobot.common;

import java.util.HashMap;

public class StrDblHashMap extends HashMap<String, Double> {
}
