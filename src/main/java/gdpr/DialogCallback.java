/*
 * Told when a consent form closes; it carries no error or result.
 */
package gdpr;

public interface DialogCallback {
    void onDismiss();
}
