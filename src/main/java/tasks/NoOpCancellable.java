/*
 * Cancellable whose cancel does nothing; TaskFactory.create returns one for every task.
 */
package tasks;

import common.Cancellable;

class NoOpCancellable implements Cancellable {
    @Override
    public void cancel() {

    }
}
