/*
 * Posts local notifications that reopen the app. showNotification builds each one on the "push"
 * channel, which it creates on Android 8.0 and later. It attaches a tap intent for the launch
 * activity that carries the given data, and it adds a large icon when loadIcon can decode the Uri.
 * Each call takes a fresh id from a shared counter, used as both the notification id and the
 * PendingIntent request code, so notifications don't replace each other and each keeps its own
 * extras.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.classic.wood.block.puzzle.games.R;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {
    private static final String CHANNEL_ID = "push";
    /**
     * The seed is the clock's low 31 bits, so ids start at a different point on each process
     * start.
     */
    private static final AtomicInteger nextId = new AtomicInteger((int) (System.currentTimeMillis() & 0x7fffffff));

    /**
     * Posts one notification. Tapping it opens the app's launch activity with the data as extras.
     * The icon Uri becomes the large icon when it loads; otherwise the notification goes without.
     */
    public static void showNotification(Context context, String title, String content, Uri icon, Bundle data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists has no effect, so this runs on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (data != null) intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The mask keeps the id non-negative once the counter wraps: Integer.MAX_VALUE + 1 wraps
        // to MIN_VALUE, which masks to 0.
        int id = nextId.getAndIncrement() & 0x7fffffff;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        Bitmap largeIcon = loadIcon(context, icon);
        if (largeIcon != null) builder.setLargeIcon(largeIcon);

        manager.notify(id, builder.build());
    }

    private static Bitmap loadIcon(Context context, Uri icon) {
        if (icon == null) return null;
        try (InputStream in = context.getContentResolver().openInputStream(icon)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
