/*
 * create ignores all its arguments and returns a new NoOpCancellable for every task.
 */
package tasks;

import common.Cancellable;
import work.Task;

public abstract class TaskFactory {
    static {
        TaskCreator uncheckedCast = TaskCreator.factory;
    }

    public static Cancellable create(Task task, String taskClassName, TaskCallback listener) {
        return new NoOpCancellable();
    }
}
