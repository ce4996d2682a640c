package com.teltano.stats;

import com.google.firebase.analytics.FirebaseAnalytics;

import common.AppContextHolder;

public class Stats {
    /**
     * Logs one event, without parameters, to Firebase Analytics.
     */
    public static void onEvent(String name) {
        FirebaseAnalytics.getInstance(AppContextHolder.getContext()).logEvent(name, null);
    }
}
