/*
 * Creates a Cancellable for a task; the factory constant delegates to TaskFactory.create.
 */
package tasks;

import common.Cancellable;
import work.Task;

public interface TaskCreator {
    TaskCreator factory = TaskFactory::create;

    Cancellable create(Task task, String taskClassName, TaskCallback listener);
}
