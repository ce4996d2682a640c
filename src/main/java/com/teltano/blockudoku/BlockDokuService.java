/*
 * Short-lived service that turns a notification intent into a shown notification plus an analytics
 * event, then stops itself.
 */
package com.teltano.blockudoku;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.teltano.stats.Stats;

import notification.NotificationHelper;

public class BlockDokuService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents with this action are handled; a null intent or any other action goes
        // straight to shutdown.
        if( intent!=null && "ACTION_NOTIFICATION".equals(intent.getAction()) ) {
            String title = intent.getStringExtra("extra_title");
            String content = intent.getStringExtra("extra_content");
            Uri icon = intent.getData();
            // The whole extras bundle is passed on as well, including the title and content
            // already read out.
            Bundle data = intent.getExtras();
            NotificationHelper.showNotification(this, title, content, icon, data);
            Stats.onEvent("Push_received");
        }
        // Stops after every start. START_NOT_STICKY means the system does not recreate the service
        // if it is killed.
        stopSelf();
        return START_NOT_STICKY;
    }
}
