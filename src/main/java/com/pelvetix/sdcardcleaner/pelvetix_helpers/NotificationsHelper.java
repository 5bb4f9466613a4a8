/*
 * Shows the progress of a search as one notification under the fixed NOTIFICATION_ID, then
 * replaces it with a finished notification that opens the results screen. A single
 * NotificationCompat.Builder is kept and reused, so title, text, icon and intent set in one call
 * carry over into later builds. createNotificationWithIntentForOngoingSearch must run first: it
 * stores maxProgressValue and configures the builder, but returns the notification without posting
 * it. updateProgressOfOngoingNotification then reposts it with each new progress value, and
 * clearNotification removes whatever is shown under the id.
 */
package com.pelvetix.sdcardcleaner.pelvetix_helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelvetix.sdcardcleaner.R;
import com.pelvetix.sdcardcleaner.pelvetix_HomeActivity;
import com.pelvetix.sdcardcleaner.pelvetix_ResultsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotificationsHelper {

    final NotificationCompat.Builder notificationBuilder;
    final NotificationManager manager;
    public final static int NOTIFICATION_ID = 97612;
    /**
     * Stays 100 until createNotificationWithIntentForOngoingSearch replaces it, and is read again
     * on every progress update.
     */
    private int maxProgressValue= 100;
    Context context;

    public NotificationsHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);
    }

    public Notification createNotificationWithIntentForOngoingSearch(int maxProgressValue) {
        // Removes any earlier notification under the same id, such as a finished one from a
        // previous search, before the builder is set up again.
        manager.cancel(NOTIFICATION_ID);
        this.maxProgressValue = maxProgressValue;
        Intent resultIntent = new Intent(context, pelvetix_HomeActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return notificationBuilder.setContentTitle(context.getResources().getString(R.string.notif_searching_title))
                .setContentText(context.getResources().getString(R.string.notif_searching_body))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent( PendingIntent.getActivity( context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT ))
                .setProgress(maxProgressValue,0,false)
                .build();
    }

    /**
     * Rebuilds the ongoing notification with the new progress and posts it again.
     */
    public void updateProgressOfOngoingNotification(int progress) {
        // Only the progress changes; the other builder settings remain from the last setup call,
        // which is why that call must come first.
        notificationBuilder.setProgress(maxProgressValue, progress, false);
        manager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    public void clearNotification() {
        manager.cancel(NOTIFICATION_ID);
    }

    public void createAndShowSearchFinishedNotificationWithIntent(List<File> bigFiles) {
        Intent resultIntent = new Intent(context, pelvetix_ResultsActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The raw cast means the passed list must really be an ArrayList at runtime, otherwise a
        // ClassCastException is thrown; ArrayList is Serializable, so putExtra stores it as a
        // Serializable extra.
        resultIntent.putExtra(pelvetix_ResultsActivity.RESULT_KEY, (ArrayList)bigFiles);
        // setProgress(0, 0, false) removes the bar left on the shared builder by the progress
        // updates, and setAutoCancel dismisses the notification once it is tapped.
        manager.notify(NOTIFICATION_ID, notificationBuilder
                .setContentTitle(context.getResources().getString(R.string.notif_search_finished_title))
                .setContentText(context.getResources().getString(R.string.notif_search_finished_body))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setProgress(0, 0, false)
                .setAutoCancel(true)
                .build());
    }

}
