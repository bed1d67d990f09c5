package hidden.com.datarobot.fear.params;

/**
 * One column transform read from JSON: the output feature's name, the transform type name, the
 * parent features and the task with its arguments.
 */
public class Transform {
    public String name;
    public String transform;
    public String[] parents;
    public Task params;
}
