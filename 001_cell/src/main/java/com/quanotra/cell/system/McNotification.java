package com.quanotra.cell.system;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.Random;

public class McNotification {
    private Context mContext;
    private Notification.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private int mNotificationId;
    private Intent mResultIntent;

    public McNotification(Context context) {
        // The id is random plus a fixed offset; the sum can overflow and wrap, and two instances
        // can still collide, in which case the later notify replaces the earlier notification.
        this(context, (new Random()).nextInt()+20150701);
    }

    public McNotification(Context context, int notificationId) {
        // The application context is kept so this object does not hold an Activity alive.
        mContext = context.getApplicationContext();
        mNotificationId = notificationId;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later post only through a channel; one channel serves every notification of the app.
        final String channelId = mContext.getPackageName();
        mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        mBuilder = new Notification.Builder(mContext, channelId);
    }

    /**
     * Set the title of the notification.
     * @param title
     */
    public void setTitle(String title) {
        mBuilder.setContentTitle(title);
    }

    /**
     * Set text information for notification.
     *
     * If you want to set a sub text as well, please use setText(String, String).
     *
     * @param text
     */
    public void setText(String text) {
        mBuilder.setContentText(text);
    }

    /**
     * Set text and sub text information for notification.
     * @param text
     * @param subText
     */
    public void setText(String text, String subText) {
        mBuilder.setContentText(text);
        mBuilder.setSubText(subText);
    }

    /**
     * Set the sub text of the notification.
     * @param subText
     */
    public void setSubText(String subText) {
        mBuilder.setSubText(subText);
    }

    /**
     * The ticker will be seen on status bar.
     * @param ticker
     */
    public void setTicker(String ticker) {
        mBuilder.setTicker(ticker);
    }

    /**
     * The icon resource will be seen on status bar.
     * @param icon
     */
    public void setIcon(int icon) {
        mBuilder.setSmallIcon(icon);
    }

    public void setIcon(Bitmap icon) {
        mBuilder.setLargeIcon(icon);
    }

    public void showTime(boolean flag) {
        mBuilder.setShowWhen(flag);
    }

    public void setSound(Uri sound) {
        mBuilder.setSound(sound);
    }

    public void setSound(String path) {
        setSound(Uri.parse(path));
    }

    public void setSound(File file) {
        setSound(Uri.fromFile(file));
    }

    /**
     *
     * @param pattern
     * An array of longs of times for which to turn the vibrator on or off.
     * The first value indicates the number of milliseconds to wait before
     * turning the vibrator on.
     * The next value indicates the number of milliseconds for which to keep
     * the vibrator on before turning it off.
     * Subsequent values alternate between durations in milliseconds to turn
     * the vibrator off or to turn the vibrator on.
     */
    public void setVibrate(long... pattern) {
        mBuilder.setVibrate(pattern);
    }

    public void setAutoCancel(boolean flag) {
        mBuilder.setAutoCancel(flag);
    }

    /**
     * Pass the activity class which you want to start when user presses the
     * notification. If you want to pass more specific information, please use
     * the other function -- setIntent(Intent).
     * @param activity
     */
    public void setIntent(Activity activity) {
        // Only the activity's class is used; the instance itself is not kept.
        setIntent(new Intent(mContext, activity.getClass()));
    }

    public void setIntent(Intent intent) {
        mResultIntent = intent;
    }

    public void addAction(int icon, String title, PendingIntent pendingIntent) {
        mBuilder.addAction(icon, title, pendingIntent);
    }

    /**
     * Does nothing.
     */
    public void setVisibility() {
    	// TODO need to implement
    }

    /**
     * Call this function to set the notification indicates a progress
     * with a specific value.
     * @param max
     * @param progress
     */
    public void setProgress(int max, int progress) {
        mBuilder.setProgress(max, progress, false);
    }

    /**
     * Call this function to set the notification indicates a progress
     * and execute indeterminate operation.
     */
    public void setIndeterminateProgress() {
        // max and progress are ignored when indeterminate is true.
        mBuilder.setProgress(0, 0, true);
    }

    /**
     * Remove progress action
     */
    public void removeProgress() {
        // Zero max with indeterminate false removes the progress bar.
        mBuilder.setProgress(0, 0, false);
    }

    /**
     * Show the notification immediately with the parameters
     * @param title
     * @param text
     * @param subText
     * @param iconResId
     */
    public void notify(String title, String text, String subText, int iconResId) {
        notify(title, text, subText, null, iconResId);
    }

    /**
     * Show the notification immediately with the parameters. The mechanism of
     * show notification is all the parameters will be set to the Notification.Builder
     * first. After set it, the builder build the notification instance and update the notification
     * by using notify(int, Notification).
     * If title, text, subText or ticker is null or empty, the builder won't add the specific object.
     * @param title
     * @param text
     * @param subText
     * @param ticker
     * @param iconResId
     */
    public void notify(String title, String text, String subText, String ticker, int iconResId) {
        // Empty or null fields are skipped, so values set on the builder earlier, or by a previous
        // notify on this object, stay in place.
        if( title != null && !title.isEmpty() ) {
            setTitle(title);
        }

        if( text != null && !text.isEmpty() ) {
            setText(text);
        }
        
        if( subText != null && !subText.isEmpty() ) {
            setSubText(subText);
        }

        if( ticker != null && !ticker.isEmpty() ) {
            setTicker(ticker);
        }
        // A small icon is always set; the platform rejects a notification without a valid one.
        setIcon(iconResId);
        // The content intent is rebuilt on every notify so a later setIntent takes effect.
        Notification notification = mBuilder.setContentIntent(getPendingIntent()).build();
        // Reusing the same id updates the shown notification rather than adding another.
        mNotificationManager.notify(mNotificationId, notification);
    }

    public void cancel() {
        mNotificationManager.cancel(mNotificationId);
    }

    public void cancelAll() {
        // Removes every notification posted by this app, not just this one.
        mNotificationManager.cancelAll();
    }

    private PendingIntent getPendingIntent() {
        // Without a set intent an empty Intent is used, so tapping opens nothing specific.
        Intent intent = (mResultIntent == null)?(new Intent()):mResultIntent;
        // Request code 0 with FLAG_UPDATE_CURRENT means all instances share one PendingIntent slot
        // for matching intents, and the newest extras replace older ones.
        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext.getApplicationContext(),
                0, 
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return contentIntent;
    }

    /**
     * A notification convenient method which contains all basic properties of a normal notification.
     * Automatically generate a new notification object(McNotification) and an id, and cast the
     * notification immediately.
     *
     * Return the notification id for re-using the notification operator.
     */
    public static int notify(Context context, String title, String text, String subText, int iconResId) {
        McNotification n = new McNotification(context);
        n.notify(title, text, subText, iconResId);
        // Return the id so the caller can later cancel or update it with new
        // McNotification(context, id).
        return n.mNotificationId;
    }

    public static int notify(Context context, String title, String text, String subText, String ticker, int iconResId) {
        McNotification n = new McNotification(context);
        n.notify(title, text, subText, ticker, iconResId);
        return n.mNotificationId;
    }
}
