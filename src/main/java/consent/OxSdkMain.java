package consent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import core.EventTokenConfig;
import core.SdkCore;

public abstract class OxSdkMain {

    /** Whole days since the package was first installed; -1 when unknown. */
    public static int getDaysSinceInstall() {
        Context context = SdkCore.getInstance().getContext();
        if (context == null) return -1;
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return (int) ((System.currentTimeMillis() - installed) / (24L * 60 * 60 * 1000));
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * The Adjust event tokens from the remote setting "adjust_event_tokens", a JSON object of
     * event name to token; null when there is none or it doesn't parse.
     */
    public static EventTokenConfig getEventTokenConfig() {
        String json = ConfigProviderFactory.getInstance().getDefaultProvider().getString("adjust_event_tokens", null);
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> tokens = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                tokens.put(key, object.getString(key));
            }
            return new EventTokenConfig(tokens);
        } catch (JSONException e) {
            OxLog.error("Bad adjust_event_tokens: " + e.getMessage());
            return null;
        }
    }

    public static void onEventTracked(String name, Bundle bundle) {
        OxLog.debug("Event tracked: " + name + " " + bundle);
    }
}
