/*
 * Runs once as a timer task and posts one notification. It first requires an icon, then makes sure
 * the channel exists on API 26 and later. It then resolves the text and picks the tap intent
 * before building. type serves as both the PendingIntent request code and the notification id.
 */
package com.QuanoTra.MNStd;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.TimerTask;

/**
 * Posts the notification of a push message when its time comes. type 1 opens the store page of
 * the message's package, any other type opens this app; mode 1 keeps the notification until it is
 * opened. The text is the string resource named by the message's key, or the key itself.
 */
public class DelayedNotifier extends TimerTask {
    /**
     * The channel id used for every post; the channel is created under it before each notification
     * on API 26 and later.
     */
    public static final String CHANNEL = "mnstd_push";
    public final Context context;
    public final int type;
    public final int mode;
    public final String key;
    public final String pkg;

    public DelayedNotifier(Context context, int type, int mode, String key, String pkg) {
        this.context = context;
        this.type = type;
        this.mode = mode;
        this.key = key;
        this.pkg = pkg;
    }

    @Override
    public void run() {
        int icon = MNHelpers.NotificationHelper.getNotificationIcon(context);
        // With no icon nothing happens at all, not even channel creation, because a notification
        // cannot be posted without a small icon.
        if (icon == 0) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with this id does not fail, so doing it on every
        // run is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, MNStdUtils.getAppLabel(context),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A result of 0 makes the text fall back to the raw key below.
        int textId = MNHelpers.ResourceHelper.getResourceId(context, "string", key);
        // getLaunchIntentForPackage can return null; the notification is then posted with no tap
        // action.
        Intent open = type == 1 ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The title is the app label. An ongoing notification is never auto-cancelled, and the
        // other modes are removed when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(MNStdUtils.getAppLabel(context))
                .setContentText(textId != 0 ? context.getString(textId) : key)
                .setOngoing(mode == 1)
                .setAutoCancel(mode != 1);
        if (open != null) {
            // Using type as the request code keeps the store intent and the launch intent from
            // replacing each other's PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, type, open, PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationEntry entry = new NotificationEntry(builder, pkg);
        // The entry's tag together with type identifies the notification, so a later post with the
        // same pair replaces this one.
        manager.notify(entry.tag, type, entry.builder.build());
    }
}
