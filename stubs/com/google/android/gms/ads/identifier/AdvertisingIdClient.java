// Stand-in for the Play services advertising-id client (not served): one random id for the
// process, limited tracking off unless set.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    public static String id = UUID.randomUUID().toString();
    public static boolean limitAdTracking;

    public static class Info {
        private final String id;
        private final boolean limited;

        public Info(String id, boolean limited) {
            this.id = id;
            this.limited = limited;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limited;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(id, limitAdTracking);
    }
}
