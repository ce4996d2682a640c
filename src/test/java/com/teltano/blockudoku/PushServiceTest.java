/*
 * Starts BlockDokuService with push intents and checks what it posts: a notification with the
 * intent's title and text, a large icon when the data URI names a readable image, and a tap intent
 * that opens MainActivity with the same extras. It also checks that a Push_received analytics
 * event is logged and that the service stops itself after each start. A null intent or another
 * action must post nothing and log nothing. start() creates the service and delivers one start
 * command, and notifications() reads everything the notification manager has posted.
 */
package com.teltano.blockudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);

    @Before
    public void clearEvents() {
        // The analytics events list would otherwise carry entries from earlier tests, and the
        // assertions index it from 0.
        analytics.events.clear();
    }

    private ServiceController<BlockDokuService> start(Intent intent) {
        // create() followed by startCommand with flags 0 and start id 1, as for a single start.
        ServiceController<BlockDokuService> service = Robolectric.buildService(BlockDokuService.class, intent).create();
        service.startCommand(0, 1);
        return service;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The icon URI travels as the intent's data; null leaves it unset.
     */
    private Intent push(Uri icon) {
        return new Intent("ACTION_NOTIFICATION", icon)
                .putExtra("extra_title", "Daily puzzle")
                .putExtra("extra_content", "A new board is waiting");
    }

    @Test
    public void pushPostsNotificationThatOpensTheGame() throws Exception {
        // A real 8 by 8 PNG in the cache directory gives the service a file it can decode into the
        // large icon.
        File png = new File(app.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ServiceController<BlockDokuService> service = start(push(Uri.fromFile(png)));

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Daily puzzle", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new board is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Daily puzzle", tap.getStringExtra("extra_title"));
        assertEquals("Push_received", analytics.events.get(0).name);
        // The service finishes its work inside the start command and stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void eachPushKeepsItsOwnTapAndPostsWithoutAnIcon() {
        // The first URI names a missing file and the second push has no data at all; both must
        // still post, just without a large icon.
        start(push(Uri.parse("file:///no/such/icon.png")));
        // putExtra replaces the title set by push(), so the two notifications differ.
        start(push(null).putExtra("extra_title", "Second"));
        assertEquals(2, notifications().size());
        for (Notification notification : notifications()) {
            assertNull(notification.getLargeIcon());
            // Each tap intent must carry its own notification's title, so the second push must not
            // replace the first's pending intent.
            assertEquals(notification.extras.getString(Notification.EXTRA_TITLE),
                    shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("extra_title"));
        }
    }

    @Test
    public void nullIntentOrOtherActionOnlyStops() {
        ServiceController<BlockDokuService> nullIntent = start(null);
        ServiceController<BlockDokuService> other = start(new Intent("OTHER").putExtra("extra_title", "x"));
        assertTrue(notifications().isEmpty());
        assertTrue(analytics.events.isEmpty());
        assertTrue(shadowOf(nullIntent.get()).isStoppedBySelf());
        assertTrue(shadowOf(other.get()).isStoppedBySelf());
    }
}
