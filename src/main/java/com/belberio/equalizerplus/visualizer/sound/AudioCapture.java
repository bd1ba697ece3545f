/*
 * Sets the contract for an audio source: init with a type, then start, stop and release.
 */
package com.belberio.equalizerplus.visualizer.sound;

public interface AudioCapture {
	
	public static final int TYPE_TEMPORAL   	= 0x01;
	public static final int TYPE_FREQUENCIAL   	= 0x02;
	
	public void init(int type);
	public void start();
	public void stop();
	public void release();
	
}
