package com.ixlazo.rnocrsmear;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * For each intent, posts a notification with an empty title and text that carries the badge count
 * through ShortcutBadger.
 */
public class BadgeIntentService extends IntentService {

    private int notificationId = 0;
    private NotificationManager mNotificationManager;

    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Set before super.onStart queues the intent for the worker thread, so the manager is set
        // by the time the intent is handled.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing to do without an intent or a notification manager
        if (intent == null || mNotificationManager == null) {
            return;
        }

        // A missing extra gives a count of 0.
        int badgeCount = intent.getIntExtra("badgeCount", 0);

        //Cancel the old notification and issue a new one
        mNotificationManager.cancel(notificationId);
        // The previous notification is cancelled first, so only one is shown; each intent then
        // posts under a new id.
        notificationId++;

        //Build the notification object
        Notification notification = new Notification.Builder(getApplicationContext())
                .setContentTitle("")
                .setContentText("")
                .setSmallIcon(R.drawable.notiction_icon)
                .build();

        //Attach the badge count to the notification
        ShortcutBadger.applyNotification(getApplicationContext(), notification, badgeCount);
        mNotificationManager.notify(notificationId, notification);
    }
}
