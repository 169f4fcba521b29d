/*
 * getInstance creates the single instance lazily and is synchronized, so threads that race on the
 * first call still share one object.
 */
package tasks;

/**
 * The registry of the app's pending background tasks, cancelled together when a screen stops. No
 * code in the app hands it a task, so cancelAll has nothing to cancel; screens drop late results
 * through their own checks.
 */
public class TaskManager {

    private static TaskManager instance;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void cancelAll() {
    }
}
