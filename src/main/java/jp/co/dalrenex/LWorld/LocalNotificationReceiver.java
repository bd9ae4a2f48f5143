/*
 * Turns a broadcast into a status-bar notification. It reads the notification id and message text
 * from the intent extras, builds a notification titled with the app name that reopens AppActivity
 * when tapped, and posts it through the system NotificationManager.
 */
package jp.co.dalrenex.LWorld;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getSimpleName(), "push receive");
        // A missing notification_id extra defaults to 0, and posting again with an id already
        // shown replaces that notification instead of adding a second one.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        Intent mainActivityIntent = new Intent(context, AppActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent; REORDER_TO_FRONT brings an existing AppActivity forward rather than
        // stacking a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.icon);
        builder.setLargeIcon(bitmap);
        builder.setTicker(message);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }
}
