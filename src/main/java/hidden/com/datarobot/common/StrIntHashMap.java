/*
 * Gives HashMap<String, Integer> its own class name and adds no members.
 */
package hidden.com.datarobot.common;

import java.util.HashMap;

public class StrIntHashMap extends HashMap<String, Integer> {
}
