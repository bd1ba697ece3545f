package com.belberio.android.sdk.audioeffectlibrary;

import android.support.annotation.Keep;

/**
 * JNI wrapper around the native audio effect library.
 */
public class AudioEffect {

    static {
        // Runs once when the class is first used, so every native method below can resolve. If the
        // library fails to load, the class cannot be used at all.
        System.loadLibrary("audioeffectnative");
    }

    // current pointers on memory area for each available effect
    @Keep
    private final long nativePointerBassBoost;
    @Keep
    private final long nativePointerEq1;
    @Keep
    private final long nativePointerEq2;

    /**
     * Creates all three effects immediately. Eq1 and Eq2 get the same arguments, and bandCount is
     * passed on as bumpCount.
     */
    public AudioEffect(float bassBoostMaxGain, int sampleRate, int bandCount, float[] bandValues_dbfs, float midPeakFrequency, float lowPeakFrequency, float highPeakFrequency, long channelMask) {
        nativePointerBassBoost = initBassBoost(bassBoostMaxGain, sampleRate);
        nativePointerEq1 = initEq1(bandCount, bandValues_dbfs, midPeakFrequency, lowPeakFrequency, highPeakFrequency, channelMask);
        nativePointerEq2 = initEq2(bandCount, bandValues_dbfs, midPeakFrequency, lowPeakFrequency, highPeakFrequency, channelMask);
    }

    // BassBoost JNI call ------------------------------------------------------------------------------------------------

    /**
     * @param level bass boost level
     */
    public native void setBassBoostLevel(float level);

    public native float getBassBoostLevel();

    /**
     * @param active true if bass boost is now active
     */
    public native void setBassBoostActive(boolean active);

    public native boolean isBassBoostActive();

    // EQ JNI calls ------------------------------------------------------------------------------------------------

    /**
     * @param slot index of slot
     * @param db   gain value in db
     */
    public native void setEqGain(int slot, float db);

    /**
     * native audio process
     *
     * @param data      audio data
     * @param byteCount number of bytes read in data
     */
    public native void process(byte[] data, short byteCount);

    /**
     * convert from 5 BANDS to 7 BANDS
     */
    public static native void convert5to7Bands(float[][] in_5Slots_freq_Hz, float[] in_5Slots_db_Fs, float[][] out_7Slots_freq_Hz, float[] out_7Slots_db_Fs);

    // private  JNI call ------------------------------------------------------------------------------------------------

    private native long initBassBoost(float bassBoostMaxGain, int sampleRate);

    private native long initEq1(int bumpCount, float[] bandValues_dbfs, float midPeakFrequency, float lowPeakFrequency, float highPeakFrequency, long channelMask);

    private native long initEq2(int bumpCount, float[] bandValues_dbfs, float midPeakFrequency, float lowPeakFrequency, float highPeakFrequency, long channelMask);
}
