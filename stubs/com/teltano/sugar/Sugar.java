// Stand-in for the game's native side (the game's native library cannot run here): each
// callback records what the game was told, in order; openLink opens the URL.
package com.teltano.sugar;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Sugar {
    public static final List<String> told = new ArrayList<>();

    private static synchronized void tell(String message) {
        told.add(message);
    }

    public static void onPayResult(String info, boolean result, int code) {
        tell("pay " + info + " " + result + " " + code);
    }

    public static void onIapRestoreFinish() {
        tell("restore finished");
    }

    public static void setSubscriptionExpired(String subscriptionId, boolean expired) {
        tell("subscription " + subscriptionId + " expired " + expired);
    }

    public static void onFacebookSignInRsp(String id, String name, String email, String accessToken) {
        tell("facebook " + id + " " + name + " " + email + " " + accessToken);
    }

    public static void onAdResult(int result) {
        tell("ad " + result);
    }

    public static void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        SugarActivity activity = SugarActivity.instance;
        if (activity != null) activity.startActivity(intent);
    }
}
