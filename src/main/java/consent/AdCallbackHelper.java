/*
 * Holds a static ad-opened notification hook whose body is empty.
 */
package consent;

public abstract class AdCallbackHelper {
    public static void notifyAdOpened(AdEventListener listener) {
    }
}
