/*
 * Feeds Android Visualizer captures of an audio session to the native renderer. init asks for both
 * FFT and waveform callbacks at the largest capture size and fastest rate. start and stop toggle
 * capture, and release frees the Visualizer. Each callback fills the shared data array and
 * recomputes min and max for that capture alone. It then passes them to the matching OGLRenderer
 * wrapper.
 */
package com.belberio.equalizerplus.visualizer.sound;

import android.media.audiofx.Visualizer;

import com.belberio.equalizerplus.visualizer.opengl.OGLRenderer;

public class NativeAudioCapture implements Visualizer.OnDataCaptureListener, AudioCapture {

	private int audioSessionId  	= 0;
	private Visualizer visualizer   = null;
	private float[] data 			= null;
	private float min 				= 10.00f;
	private float max 				=-10.00f;
	
	public NativeAudioCapture(int audioSessionId) {
		this.audioSessionId = audioSessionId;
	}
	
	@Override
	public void init(int type) {
		try {
			// The same size is used for the float buffer, so the waveform loop, which fills one
			// slot per captured byte, stays within data.
			int dataSize 				= Visualizer.getCaptureSizeRange()[1];
			int captureRate 			= Visualizer.getMaxCaptureRate(); 
			data 					   	= new float[dataSize];
			visualizer 					= new Visualizer(audioSessionId);
			// Kept disabled here, because Visualizer rejects setCaptureSize while enabled. If the
			// constructor throws, visualizer stays null and start, stop and release do nothing.
			visualizer.setEnabled(false);
			visualizer.setCaptureSize(dataSize);
			visualizer.setDataCaptureListener(this, captureRate, true, true);
    	} catch (Throwable ex) {ex.printStackTrace();}
	}
	
	@Override
	public void start(){
		if (visualizer != null)
		try {
			visualizer.setEnabled(true);
		} catch (Exception e) {}
	}
	
	@Override
	public void stop() {
		if (visualizer != null)
		try {
			visualizer.setEnabled(false);
		} catch (Exception e) {}
	}
	
	@Override
	public void release() {
		if (visualizer != null)
		try {
			visualizer.release();
		} catch (Exception e) {}
	}
	
	/**
	 * Run at the start of each capture, so min and max describe only that capture.
	 */
	public void reset() {
		min = 10;
		max =-10;
	}
	
	
	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // The FFT bytes hold real and imaginary pairs, and dividing by 8 keeps only the first
        // quarter of those pairs. For example, 1024 bytes give 128 magnitudes from bytes 0 to 255.
        int dataSize = fft.length / 8;
    	reset();
        for (int it = 0; it < dataSize; ++it) {       	
            float rfk 		= fft[2 * it];
            float ifk 		= fft[2 * it + 1];
            // Magnitude of each signed-byte pair; for instance a real part of 3 and an imaginary
            // part of 4 give 5.
            data[it] 		= (float)((Math.sqrt(rfk * rfk + ifk * ifk)));  
            if (data[it] < min) min = data[it];
            if (data[it] > max) max = data[it]; 
        }
        OGLRenderer.JavaSetFrequencialSoundData(data, dataSize, min, max);
	}
	
	@Override
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
		reset();
		for (int it = 0; it < waveform.length; ++it) {
			if (data[it] == -128.00f) data[it] = 0;
			// Visualizer waveform bytes are unsigned around 128 but read here as signed. A silent
			// sample, read as -128, gives 1 - 128/128 = 0, while a byte of 0 gives 1.
			data[it]   = (float)(1.0f - Math.abs((float)waveform[it]) / 128);
            if (data[it] < min) min = data[it];
            if (data[it] > max) max = data[it]; 
		}
        OGLRenderer.JavaSetTemporalSoundData(data, data.length, min, max);
	}

}
