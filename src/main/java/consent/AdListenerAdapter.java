/*
 * Leaves all callbacks abstract except onAdOpened, which goes to AdCallbackHelper.
 */
package consent;

public abstract class AdListenerAdapter implements AdEventListener {
    @Override
    public void onAdOpened() {
        AdCallbackHelper.notifyAdOpened(this);
    }
}
