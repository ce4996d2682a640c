package base;

import android.provider.Settings;

import com.teltano.ad.AdController;
import com.teltano.sugar.Sugar;
import com.teltano.sugar.SugarActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * The game activity's base on the game shell: ads, purchase results, strings and ids for the game.
 */
public abstract class BaseGameActivity extends SugarActivity {
    private final Set<String> ownedProducts = new HashSet<>();

    protected void setAdController(AdController controller) {
        setAdProvider(controller);
    }

    /** The web client id used for sign-in. */
    public abstract String getWebClientId();

    @Override
    public void handleAdEvent(final int result) {
        runWhenReady(() -> Sugar.onAdResult(result));
    }

    @Override
    public String getChannelName() {
        return "GooglePlay";
    }

    /**
     * Tells the game the result (0 success, 1 failure), and remembers non-consumables bought.
     */
    @Override
    public void onPurchaseEvent(int result, int errCode, String identifier, String msg, boolean consumable) {
        boolean success = result == 0;
        if (success && !consumable) {
            synchronized (ownedProducts) {
                ownedProducts.add(identifier);
            }
        }
        notifyPayResult(identifier, success, errCode);
    }

    /** 1 when the non-consumable was bought, else 0. */
    @Override
    public int getPurchaseState(String sku) {
        synchronized (ownedProducts) {
            return ownedProducts.contains(sku) ? 1 : 0;
        }
    }

    @Override
    public String getLocalizedString(String key) {
        int id = getResources().getIdentifier(key, "string", getPackageName());
        return id == 0 ? key : getString(id);
    }

    @Override
    public String getDeviceUserId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
