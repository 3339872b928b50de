package com.quanotra.cell.system;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.provider.Settings;

import com.quanotra.cell.must.McMustObject;
import com.quanotra.cell.util.McConvert;

@SuppressWarnings("unused")
public class McSound extends McMustObject {
    AudioManager mAudioManager;
    private static final TYPE mType = TYPE.system;
    private static final String mName = "Sound";

    public McSound(Context context) {
        super(context, mType, mName);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected boolean isKey(String key) {
        return KEY.isKey(key);
    }

    @Override
    public String get(String key) {
        switch (KEY.get(key)) {
            case vibrate_and_ring:
                return McConvert.toString(isVibrateWhenRinging());
            case touch_sound:
                return McConvert.toString(isSoundEffect());
            case screen_lock_sound:
                return McConvert.toString(isLockSound());
            case vibrate_on_touch:
                return McConvert.toString(isHapticFeedback());
            default:
                return null;
        }
    }

    @Override
    public void set(String key, String value) {
        set(KEY.get(key), value);
    }

    private void set(KEY key, String value) {
        switch (key) {
            case volume:
                setVolume(CM_RING, McConvert.toInt(value));
                setVolume(CM_MUSIC, McConvert.toInt(value));
                setVolume(CM_NOTIFICATION, McConvert.toInt(value));
                setVolume(CM_ALARM, McConvert.toInt(value));
                break;
            case ring_volume:
                setVolume(CM_RING, McConvert.toInt(value));
                break;
            case ring_tone:
                setRingTone(McConvert.toString(value));
                break;
            case music_volume:
                setVolume(CM_MUSIC, McConvert.toInt(value));
                break;
            case notification_volume:
                setVolume(CM_NOTIFICATION, McConvert.toInt(value));
                break;
            case default_notification:
            case notification_sound:
                setNotificationSound(McConvert.toString(value));
                break;
            case alarm_volume:
                setVolume(CM_ALARM, McConvert.toInt(value));
                break;
            case alarm_alert:
            case alarm_sound:
                setAlarmSound(McConvert.toString(value));
                break;
            case vibrate_and_ring:
                enableVibrateWhenRinging(McConvert.toBoolean(value));
                break;
            case touch_sound:
                enableSountEffect(McConvert.toBoolean(value));
                break;
            case screen_lock_sound:
                enableLockSound(McConvert.toBoolean(value));
                break;
            case vibrate_on_touch:
                enableHapticFeedback(McConvert.toBoolean(value));
                break;
        }
    }

    @Override
    public void build(String key, String value) {
        switch (KEY.get(key)) {
            case volume:
                break;
        }
    }

    public enum KEY {
        volume,
        ring_volume,
        ring_tone,
        music_volume,
        notification_volume,
        default_notification,
        notification_sound,
        alarm_volume,
        alarm_alert,
        alarm_sound,
        vibrate_and_ring,
        touch_sound,
        screen_lock_sound,
        vibrate_on_touch,
        unknown;

        public static KEY get(String key) {
            try {
                return KEY.valueOf(key.toLowerCase());
            } catch (IllegalArgumentException e) {
                return KEY.unknown;
            }
        }

        public static boolean isKey(String key) {
            if (KEY.get(key) != KEY.unknown) {
                return true;
            }

            return false;
        }
    }

    public enum STREAM_TYPE {
        voice_call(AudioManager.STREAM_VOICE_CALL),
        system(AudioManager.STREAM_SYSTEM),
        ring(AudioManager.STREAM_RING),
        music(AudioManager.STREAM_MUSIC),
        alarm(AudioManager.STREAM_ALARM),
        notification(AudioManager.STREAM_NOTIFICATION),
        dtmf_tone(AudioManager.STREAM_DTMF),
        unknown(-1);

        int mTypeIndex;

        STREAM_TYPE(int typeIndex) {
            mTypeIndex = typeIndex;
        }

        public static int getType(String streamName) {
            try {
                return STREAM_TYPE.valueOf(streamName).mTypeIndex;
            } catch (IllegalArgumentException e) {
                return STREAM_TYPE.unknown.mTypeIndex;
            }
        }
    }

    public void setVolume(String streamName, int volume) {
        int streamType = STREAM_TYPE.getType(streamName);

        if (streamType == -1)
            return;

        int max = mAudioManager.getStreamMaxVolume(streamType);
        int vol = Math.round(((float) volume / 100) * ((float) max));
        mAudioManager.setStreamVolume(streamType, vol, 0);
    }

    public int getVolume(String streamName) {
        int streamType = STREAM_TYPE.getType(streamName);

        return mAudioManager.getStreamVolume(streamType);
    }

    private static final String VIBRATE_WHEN_RINGING = "vibrate_when_ringing";
    private static final String LOCKSCREEN_SOUNDS_ENABLED = "lockscreen_sounds_enabled";

    public void setRingTone(String soundUri) {
        String uri = getRingtoneUri(soundUri);
        if (uri != null)
            Settings.System.putString(mContext.getContentResolver(), Settings.System.RINGTONE, uri);
    }

    public String getRingTone() {
        return Settings.System.getString(mContext.getContentResolver(), Settings.System.RINGTONE);
    }

    public void setNotificationSound(String soundUri) {
        String uri = getRingtoneUri(soundUri);
        if (uri != null)
            Settings.System.putString(mContext.getContentResolver(), Settings.System.NOTIFICATION_SOUND, uri);
    }

    public String getNotificationSound() {
        return Settings.System.getString(mContext.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
    }

    public void setAlarmSound(String soundUri) {
        String uri = getRingtoneUri(soundUri);
        if (uri != null)
            Settings.System.putString(mContext.getContentResolver(), Settings.System.ALARM_ALERT, uri);
    }

    public void enableVibrateWhenRinging(boolean enabled) {
        Settings.System.putInt(mContext.getContentResolver(), VIBRATE_WHEN_RINGING, enabled ? 1 : 0);
    }

    public boolean isVibrateWhenRinging() {
        return (Settings.System.getInt(mContext.getContentResolver(), VIBRATE_WHEN_RINGING, 0) != 0);
    }

    public void enableSountEffect(boolean enabled) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, enabled ? 1 : 0);
    }

    public boolean isSoundEffect() {
        return (Settings.System.getInt(mContext.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0) != 0);
    }

    public void enableLockSound(boolean enabled) {
        Settings.System.putInt(mContext.getContentResolver(), LOCKSCREEN_SOUNDS_ENABLED, enabled ? 1 : 0);
    }

    public boolean isLockSound() {
        return (Settings.System.getInt(mContext.getContentResolver(), LOCKSCREEN_SOUNDS_ENABLED, 0) != 0);
    }

    public void enableHapticFeedback(boolean enabled) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled ? 1 : 0);
    }

    public boolean isHapticFeedback() {
        return (Settings.System.getInt(mContext.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0);
    }

    public static final String CM_NOTIFICATION  = "notification";
    public static final String CM_RING          = "ring";
    public static final String CM_MUSIC         = "music";
    public static final String CM_ALARM         = "alarm";

    public String getRingtoneUri(String title) {
        // get notification list. 7 is TYPE_ALL
        RingtoneManager rm = new RingtoneManager(mContext);
        rm.setType(7);

        String uri;
        int id;
        Cursor cursor = rm.getCursor();

        while (cursor.moveToNext()) {
            if (title.equals(cursor.getString(1))) {
                uri = cursor.getString(2);
                id = cursor.getInt(0);

                return String.format("%s/%d", uri, id);
            }
        }

        return null;
    }
};
