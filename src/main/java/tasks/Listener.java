/*
 * Callback pair signalling when some operation starts and when it finishes.
 */
package tasks;

public interface Listener {
    void onStart();

    void onFinish();
}
