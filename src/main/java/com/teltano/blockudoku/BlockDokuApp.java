/*
 * Application class that installs MultiDex support as the base context attaches, then runs an
 * instrumentation hook and the parent setup before starting analytics.
 */
package com.teltano.blockudoku;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import common.AppContextHolder;

public class BlockDokuApp extends AppContextHolder {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is set, so classes in secondary dex files can load
        // before any later startup code.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/teltano/blockudoku/BlockDokuApp;->onCreate()V");
        // Called before super.onCreate so the hook sees the application before the parent
        // initialization runs.
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        initAnalytics("YOUR_APP_TOKEN", "production");
    }
}
