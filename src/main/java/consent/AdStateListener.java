/*
 * Adds ready and dismissed notifications to the ad event callbacks.
 */
package consent;

public interface AdStateListener extends AdEventListener {
    void onAdReady();
    void onAdDismissed();
}
