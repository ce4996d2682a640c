package com.adsdk.oxtaplugin;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** A TA plugin for tests: OxTaPluginBridge finds it by name and records what it is sent. */
public class OxTAPlugin {
    public static final OxTAPlugin INSTANCE = new OxTAPlugin();
    public final List<Bundle> tracked = new ArrayList<>();
    public final List<String> names = new ArrayList<>();

    public void trackEvent(Context context, String name, Bundle params) {
        names.add(name);
        tracked.add(params);
    }
}
