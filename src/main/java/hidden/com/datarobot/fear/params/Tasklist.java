package hidden.com.datarobot.fear.params;

/**
 * One task plan read from JSON: its tasks in order.
 */
public class Tasklist {
    public Task[] tasks;
}
