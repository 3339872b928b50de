/*
 * Drives three outputs for one event: a SoundPool beep, a notification LED flash and the system
 * vibrator. Each output is wrapped in an inner class with its own enable flag and settings. The
 * outer methods only pass configuration on to these helpers; play() starts all three in turn and
 * stop() ends them. The shared mLoopCount is read at play time by the sound, as the SoundPool loop
 * count, and by the vibrator, where -1 makes a pattern repeat. Construction loads a bundled raw
 * beep, so play() works without any earlier sound() call.
 */
package com.quanotra.cell.device.indicator;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;

import com.quanotra.cell.R;

import java.net.URL;

public class McIndicator{

	private Context mContext;
	private int mLoopCount = 0;
	private LED mLED;
	private Sound mBeep;
	private Vibrator mVibration;

	public McIndicator(Context context){
		mContext = context;
		// init() must run after mContext is assigned, because the LED and Vibrator constructors
		// read mContext to fetch system services.
		init();
	}
	
	private void init(){
		mLED = new LED();
		mBeep = new Sound();
		mVibration = new Vibrator();
		// Loads the default beep; a later sound() call unloads it and loads its replacement.
		mBeep.set(R.raw.scansuccess);
	}
	
	// ----- Access functions -----
	public void enableBeep(boolean enable){ mBeep.setEnabled(enable); }
	
	public void enableVibration(boolean enable){ mVibration.setEnabled(enable); }
	
	public void setVibrateTime(long... time){ mVibration.setTime(time); }
	
	public void enableLED(boolean enable){ mLED.setEnabled(enable);	}
	
	public void sound(int id){
		mBeep.set(id);
	}
	
	public void sound(Context context, int id){
		mBeep.set(context, id);
	}
	
	public void sound(String filePath){
		mBeep.set(filePath);
	}
	
	/**
	 * Level is a percentage applied to both channels: 50 becomes 0.5f and 100 is full volume.
	 */
	public void volume(int level){ mBeep.volume(level); }
	
	/**
	 * Stores both the color and the on time for the next play(); nothing lights until play() is
	 * called.
	 */
	public void led(int color, int duration){
		mLED.setColor(color);
		mLED.setTime(duration);
	}
	
	public void setLedColor(int color){
		mLED.setColor(color);
	}
	
	public void setLedTime(int miliSeconds){
		mLED.setTime(miliSeconds);
	}
	
	/**
	 * Not copied into the helpers but read at each play: SoundPool treats it as extra repeats (0
	 * plays once, -1 loops), and the vibrator repeats its pattern only when it is -1.
	 */
	public void setLoopCount(int count){
		mLoopCount = count;
	}
	
	/**
	 * Sound goes first and can block this thread in 100 ms steps while the sample is still
	 * loading, so vibration and LED start only after the beep has begun.
	 */
	public void play(){
		mBeep.play();
		mVibration.play();
		mLED.play();
	}
	
	public void stop(){
		mLED.stop();
		mBeep.stop();
		mVibration.stop();
	}
	
	//-------------------------inner classes-------------------------//
	
	/**
	 * This class is to provide beep sound function.
	 */
	private class Sound{
		/**
		 * Created for at most one simultaneous stream on the music audio stream.
		 */
		private SoundPool mSoundPool;
		
		/**
		 * -1 marks that no sample has been loaded yet; it is what the first set() call passes to
		 * unload().
		 */
		private int soundID = -1;
		private int streamID;
		private float volumeLevel = 1.0f;
		private boolean isEnabled = true;
		
		public Sound(){
			mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status){
					// A non-zero status means the load failed; recording the sample ID lets play()
					// stop retrying instead of waiting forever.
					if(status != 0)
						failedID = sampleId;
				}
			});
		}
		
		/**
		 * Volatile because the load-complete callback writes it while the retry loop in play()
		 * reads it.
		 */
		private volatile int failedID = 0;
		
		public void setEnabled(boolean enable){ isEnabled = enable; }
		
		public void set(URL Soundurl){
			// Unloading the previous sample before loading keeps only the current sound in the
			// pool; load() returns the new sample ID that play() uses.
			mSoundPool.unload(soundID);
			soundID = mSoundPool.load(Soundurl.toString(), 1);
		}
		
		public void set(int soundResourceID){
			mSoundPool.unload(soundID);
			soundID = mSoundPool.load(mContext, soundResourceID, 1);
		}
		
		public void set(Context context, int soundResourceID){
			mSoundPool.unload(soundID);
			soundID = mSoundPool.load(context, soundResourceID, 1);
		}
		
		public void set(String soundPath){
			mSoundPool.unload(soundID);
			soundID = mSoundPool.load(soundPath, 1);
		}
		
		public void volume(int level){ volumeLevel = (float)level / 100; }
		
		public void play(){
			if(!isEnabled)
				return;
			// SoundPool.play returns 0 when it cannot start a stream, for example while the sample
			// is still loading right after set().
			streamID = mSoundPool.play(soundID, volumeLevel, volumeLevel, 1, mLoopCount, 1.0f);
			// retry until the sound has been loaded, unless loading failed or the thread is interrupted
			while(streamID == 0 && soundID != 0 && soundID != failedID){
				try{
					Thread.sleep(100);
				} catch(InterruptedException e){
					// Restores the interrupt flag so callers can still see the interruption, then
					// gives up without playing.
					Thread.currentThread().interrupt();
					return;
				}
				streamID = mSoundPool.play(soundID, volumeLevel, volumeLevel, 1, mLoopCount, 1.0f);
			}
		}

		public void stop(){
			// Stops only the stream from the last play(); streamID is 0 before any successful
			// play.
			mSoundPool.stop(streamID);
		}
	}
	
	// ====================================================================================================
	// ============================================= class LED =============================================
	// ====================================================================================================
	private class LED{
		private final String TAG = LED.class.getSimpleName();
		/**
		 * Fixed ID, so each play() replaces the previous LED notification and stop() cancels
		 * exactly that one.
		 */
		private static final int LED_NOTIFICATION_ID = 20130315;
		private NotificationManager mNotificationManager;
		/**
		 * Defaults: a green light, with 500 ms used as both the on time and the off time.
		 */
		private int mColor = Color.GREEN;
		private int mTime = 500;
		private boolean isEnabled = true;
		
		public void setEnabled(boolean enable){ isEnabled = enable; }
		
		private void play(){
			if(!isEnabled)
				return;
			// The notification carries only light settings; FLAG_SHOW_LIGHTS asks the system to
			// drive the LED from ledARGB, ledOnMS and ledOffMS.
			Notification notif = new Notification();
			notif.ledARGB = mColor;
			notif.flags = Notification.FLAG_SHOW_LIGHTS;
			notif.ledOnMS = mTime;
			notif.ledOffMS = mTime;
			mNotificationManager.notify(LED_NOTIFICATION_ID, notif);
			// A helper thread waits one on period and then cancels the notification, so with the
			// default 500 ms the LED lights for about half a second; mTime is read when the thread
			// runs.
			new Thread(){
				public void run(){
					try{
						sleep(mTime);
						LED.this.stop();
					} catch(InterruptedException e){ e.printStackTrace(); }
				}
			}.start();
		}

		private void stop(){
			mNotificationManager.cancel(LED_NOTIFICATION_ID);
		}
		
		public LED(){
			mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		public void setColor(int color){
			mColor = color;
		}
		
		public void setTime(int miliSeconds){
			mTime = miliSeconds;
		}
		
		public int getTime(){ return mTime; }
	}

	// ====================================================================================================
	// ============================================= class Vibrator =============================================
	// ====================================================================================================
	public class Vibrator{
		/**
		 * Fetched once at construction; hasVibrator() is checked on each play and stop, so a
		 * device without a vibrator does nothing.
		 */
		private android.os.Vibrator mVibrator;
		private boolean isEnabled = true;
		private long mTime = 500;
		/**
		 * null means play() uses the single duration mTime; once a pattern is set it stays in use,
		 * because setTime() with one value changes only mTime.
		 */
		private long[] mPattern = null;

		public Vibrator(){
			mVibrator = (android.os.Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		}

		public void setEnabled(boolean enable){ isEnabled = enable; }

		public void play(){
			if(isAvailable() && isEnabled){
				if(mPattern == null){
					mVibrator.vibrate(mTime);
				} else{
					// Android's repeat index: 0 restarts the pattern from its first entry until
					// cancel(), and -1 plays it once; only mLoopCount -1 selects repeating.
					mVibrator.vibrate(mPattern, mLoopCount == -1 ? 0 : -1);
				}
			}
		}
		
		public void stop(){
			if(isAvailable())
				mVibrator.cancel();
		}
		
		/**
		 * Set the vibrator time
		 * @param miliSeconds
		 * Length == 1 is the vibration time in mSec. 
		 * Any other length is used as a vibration pattern of alternating OFF and ON durations (in mSec). 
		 */
		public void setTime(long... miliSeconds){
			// A null array is ignored; an empty array is stored as a pattern because its length is
			// not 1.
			if(miliSeconds != null){
				if(miliSeconds.length == 1)
					mTime = miliSeconds[0];
				else
					mPattern = miliSeconds;
			}
		}
		
		public long getTiem(){ return mTime; }
		
		private boolean isAvailable(){
			return mVibrator.hasVibrator();
		}
	}
}
