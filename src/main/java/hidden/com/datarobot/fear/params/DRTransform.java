/*
 * Describes one transform by its name, parent column and positional arguments.
 */
package hidden.com.datarobot.fear.params;

public class DRTransform {
    public String name;
    public String parent;
    public Object[] args;

    /**
     * The third argument arrives as a Double and is truncated; 600.0 gives 600.
     */
    public int getTransformationEnum() {
        return ((Double)args[2]).intValue();
    }
}
