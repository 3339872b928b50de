/*
 * Synthesizes a sine tone as 16-bit little-endian mono PCM at construction, then plays it through
 * a static AudioTrack and blocks until playback ends. Both constructors set the fields and then
 * call generate, so mSize and pcmData always match the current frequency, duration and rate.
 */
package com.quanotra.cell.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class McTone {
	private double mDuration = 1.0; // seconds
	private double mFrequence = 1000.0; // hz
	private int mSampleRate = 8000 ;
	/**
	 * Sample count, ceil(duration × rate); the PCM buffer holds twice as many bytes.
	 */
	int mSize;
    byte pcmData [];
	public McTone(double frequence){
		mFrequence = frequence;
		generate();
	}
    public McTone(double frequence, double duration, int sampleRate){
    	mFrequence = frequence;
    	mDuration = duration;
    	mSampleRate = sampleRate;
    	generate();
	}
    public void play(){
		AudioTrack audioTrack = null;
        try {
        	// MODE_STATIC needs the whole clip in the buffer: mSize × 2 bytes equals
        	// pcmData.length, so 8000 samples give 16000 bytes.
        	audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    mSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, mSize * 2,
                    AudioTrack.MODE_STATIC);
            audioTrack.write(pcmData, 0, pcmData.length);
            audioTrack.play();
        } catch (Exception e) { }
        
        // wait until the whole tone has been played, at most its duration and a second more
        int array_pos = 0;
        final long deadline = System.currentTimeMillis() + (long)(mDuration * 1000) + 1000;
        do {
            // A missing track or a passed deadline forces array_pos to mSize, which ends the loop,
            // so a track that fails to play cannot hold the caller forever.
            if (audioTrack != null && System.currentTimeMillis() < deadline)
                array_pos = audioTrack.getPlaybackHeadPosition();
            else
                array_pos = mSize;
        } while (array_pos < mSize);

        if (audioTrack != null)
        	audioTrack.release();
    }
    private void generate(){
    	mSize = size(mDuration,mSampleRate);
    	pcmData = generate(mFrequence,mDuration,mSampleRate);
    }
    private static int size(double duration, int sampleRate){
        double dnumSamples = duration * sampleRate;
        return (int) Math.ceil(dnumSamples);
    }
    private static byte [] generate(double frequence, double duration,int sampleRate) {
    	int numSamples = size(duration, sampleRate);
        double sample[] = new double[numSamples];
        byte pcmBuffer[] = new byte[2 * numSamples];

        for (int i = 0; i < numSamples; ++i) {      // Fill the sample array
            sample[i] = Math.sin(frequence * 2 * Math.PI * i / (sampleRate));
        }
        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalized.
        int idx = 0;
        int i = 0 ;
        // With 8000 samples ramp is 400; below 20 samples ramp is 0, so both fade loops are
        // skipped and the middle loop covers every sample, with no division by zero.
        int ramp = numSamples / 20; // 5% fade in and 5% fade out
        for (i= 0; i< ramp; ++i) {
            double dVal = sample[i];
            // Gain rises linearly from 0 at the first sample toward 1; each short is written low
            // byte first.
            short val = (short) ((dVal * 32767 * i/ramp));
            pcmBuffer[idx++] = (byte) (val & 0x00ff);
            pcmBuffer[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
        for(; i< numSamples - ramp ; ++i){
            double dVal = sample[i];
            short val = (short) ((dVal * 32767));
            pcmBuffer[idx++] = (byte) (val & 0x00ff);
            pcmBuffer[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
        for(; i< numSamples; ++i) {
            double dVal = sample[i];
            // Gain falls from 1 at numSamples − ramp to 1/ramp at the last sample.
            short val = (short) ((dVal * 32767 * (numSamples-i)/ramp));
            pcmBuffer[idx++] = (byte) (val & 0x00ff);
            pcmBuffer[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
        return pcmBuffer;
    }
}
