/*
 * Controls the notification LED through one reusable Notification whose ledARGB color bits and
 * on/off times are edited in place and then posted under a fixed ID. The color setters change
 * single RGB bytes and then call play(). play() either posts the notification once or, when a
 * pattern is set, steps through the pattern on the calling thread. play(int) instead posts and
 * schedules an automatic stop through a Handler, and stop() both cancels the notification and ends
 * a running pattern loop.
 */
package com.quanotra.cell.device.indicator;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

public class McLed {

    private static final int LED_NOTIFICATION_ID = 20131230;
    private NotificationManager mNotificationManager;
    /**
     * Created at construction, so it posts to the Looper of the constructing thread, which is
     * where the delayed clear from play(int) runs.
     */
    private Handler mHandler = new Handler();
    private int mColor = Color.TRANSPARENT;
    private boolean mIsTurnedOn = false;
    Notification mNotification;
    private int[] mPattern;

    public McLed(Context context){
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.flags = Notification.FLAG_SHOW_LIGHTS;
    }

    public void turnOn(boolean on) {
        if (on) {
            // Color.WHITE has every bit set, so OR-ing it makes ledARGB opaque white whatever
            // color was there before.
            mNotification.ledARGB |= Color.WHITE;
            play();
        }
        else
            stop();
    }

    public void turnOn(boolean red, boolean green, boolean blue) {

        // Each channel is set by OR-ing its byte to 0xff or cleared by AND-ing it out; the clear
        // masks also zero the alpha byte, so 0xffffffff with red off becomes 0x0000ffff.
        if(red)
            mNotification.ledARGB |= 0xff0000;
        else
            mNotification.ledARGB &= 0x00ffff;

        if(green)
            mNotification.ledARGB |= 0x00ff00;
        else
            mNotification.ledARGB &= 0xff00ff;
        if(blue)
            mNotification.ledARGB |= 0x0000ff;
        else
            mNotification.ledARGB &= 0xffff00;

        play();
    }

    public void turnOnRed(boolean on) {
        if(on)
            mNotification.ledARGB |= 0xff0000;
        else
            mNotification.ledARGB &= 0x00ffff;
        play();
    }
    public void turnOnGreen(boolean on) {
        if(on)
            mNotification.ledARGB |= 0x00ff00;
        else
            mNotification.ledARGB &= 0xff00ff;
        play();
    }
    public void turnOnBlue(boolean on) {
        // Unlike the red and green setters, turning blue on also sets the alpha byte, and turning
        // it off keeps alpha.
        if(on)
            mNotification.ledARGB |= 0xff0000ff;
        else
            mNotification.ledARGB &= 0xffffff00;
        play();
    }


    public void play() {
        // With a pattern, the whole sequence runs synchronously here, so play() returns only when
        // the pattern ends or stop() clears mIsTurnedOn.
        if(mPattern != null)
            mPatternPlay.run();
        else
            mNotificationManager.notify(LED_NOTIFICATION_ID, mNotification);
    }

    public void play(int msec) {
        // Removing any pending clear first stops an earlier, shorter play(int) from cutting this
        // one off.
        mHandler.removeCallbacks(mClearLED_Task);
        mNotificationManager.notify(LED_NOTIFICATION_ID, mNotification);
        mHandler.postDelayed(mClearLED_Task, msec);
    }

    public void setPattern(int[] pattern) {
        mPattern = pattern;
    }

    // pattern entries are consumed in pairs: on time, off time
    private Runnable mPatternPlay =
            new Runnable() {
                public void run() {
                    // Set before the loop so that only a stop() made during the sequence ends it
                    // early.
                    mIsTurnedOn = true;
                    for (int i = 0; i < mPattern.length; i++) {
                        // For example, the pair {300, 700} lights the LED with 300 ms on and 700
                        // ms off, sleeps 1000 ms, then cancels before the next pair.
                        mNotification.ledOnMS = mPattern[i];
                        mNotification.ledOffMS = mPattern[++i];
                        if(!mIsTurnedOn)
                            break;
                        mNotificationManager.notify(LED_NOTIFICATION_ID, mNotification);
                        try {
                            Thread.sleep(mNotification.ledOnMS + mNotification.ledOffMS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mNotificationManager.cancel(LED_NOTIFICATION_ID);
                    }
                }
            };

    private Runnable mClearLED_Task =
            new Runnable() {
                public void run() {
                    stop();
                }
            };


    public void stop() {
        // Clearing the flag makes a running pattern loop break before its next pair.
        mIsTurnedOn = false;
        mNotificationManager.cancel(LED_NOTIFICATION_ID);
    }
    public void setColor(int color) {
        mNotification.ledARGB = color;
    }

    public void setOnTime(int miliSeconds){
        mNotification.ledOnMS = miliSeconds;
    }

    public void setOffTime(int miliSeconds){
        mNotification.ledOffMS = miliSeconds;
    }

    public int getOnTime(){ return mNotification.ledOnMS; }

    public int getOffTime(){ return mNotification.ledOffMS; }


}
