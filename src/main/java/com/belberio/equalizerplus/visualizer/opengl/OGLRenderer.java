/*
 * Renders the visualizer by handing each frame to native code, capped at about 30 frames per
 * second. On surface creation it copies shader and texture assets to internal storage and passes
 * the resulting root path to native setup. Sound data reaches native code through static wrappers
 * called by the audio capture. Every wrapper swallows UnsatisfiedLinkError, so with no native
 * library each call does nothing. isDestroyed and this object's monitor keep a frame from drawing
 * after teardown, which can come from another thread.
 */
package com.belberio.equalizerplus.visualizer.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.belberio.equalizerplus.utils.DeviceUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OGLRenderer implements GLSurfaceView.Renderer {

	/**
	 * Integer division gives 1000/30 = 33 ms as the minimum gap between frames.
	 */
	private static final long TIME_REFRESH = 1000/30L;
	
	private Context context 			= null;
	private boolean isDestroyed 		= false;
	
	private long currentTime 			= 0;
	/**
	 * Starts at 0, so the first frame's difference is huge and it draws without sleeping.
	 */
	private long lastTime	 			= 0;
	private long timeDifference 		= 0;
	
	public OGLRenderer(Context context) {
		this.context = context;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// This unlocked check only skips the sleep after teardown; the check inside the lock is
		// the one that prevents drawing on freed data.
		if (!isDestroyed) {
			currentTime = System.currentTimeMillis();
			timeDifference = currentTime - lastTime;
			
			// For example, a previous frame at 1000 ms and this one at 1010 ms gives a difference
			// of 10 and a 23 ms sleep; lastTime keeps the pre-sleep time, so that sleep counts
			// toward the next gap.
			if(timeDifference < TIME_REFRESH) {
				try {
					Thread.sleep(TIME_REFRESH - timeDifference);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			lastTime = currentTime;
			synchronized (this) {
				if (!isDestroyed) {
					// The native side always receives 10, whatever time actually passed.
					JavaDrawFrame(10);
				}
			}
		}
	}
	
	/**
	 * Runs on the GL thread each time the surface is created. Only the texture copy's returned
	 * path is kept, and a null path skips native setup.
	 */
	public void initGlDatas() {
		DeviceUtils.moveAssetsToInternalStorage(context, "Normal.vert", "shaders");
		DeviceUtils.moveAssetsToInternalStorage(context, "Normal.frag", "shaders");
		DeviceUtils.moveAssetsToInternalStorage(context, "Texture.vert", "shaders");
		DeviceUtils.moveAssetsToInternalStorage(context, "Texture.frag", "shaders");
		DeviceUtils.moveAssetsToInternalStorage(context, "Particle.vert", "shaders");
		DeviceUtils.moveAssetsToInternalStorage(context, "Particle.frag", "shaders");
		DeviceUtils.moveAssetsToInternalStorage(context, "PureShaderEffect.vert", "shaders");
		DeviceUtils.moveAssetsToInternalStorage(context, "Plasma.frag", "shaders");
		DeviceUtils.moveAssetsToInternalStorage(context, "PlasmaQuad.frag", "shaders");
		DeviceUtils.moveAssetsToInternalStorage(context, "DiscoSphere.frag", "shaders");
		DeviceUtils.moveAssetsToInternalStorage(context, "SinusWave.frag", "shaders");
		DeviceUtils.moveAssetsToInternalStorage(context, "Blobs.frag", "shaders");
		String rootPath = DeviceUtils.moveAssetsToInternalStorage(context, "VisualizerTexture.png", "textures");
		
		if (rootPath != null) {
			JavaSurfaceCreated(rootPath);
		}
	}
	
	public void deleteGlDatas() {
		JavaSurfaceDestroyed();
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Cleared so that a surface recreated after onStop draws again.
		isDestroyed = false;
		initGlDatas();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		JavaSurfaceChanged(width, height);
	}
	
	/**
	 * Not a GLSurfaceView.Renderer callback; it is reached through OGLDrawingSurface.onStop.
	 * Drawing is blocked before native data is freed.
	 */
	public synchronized void onSurfaceDestroyed() {
		// Uses the same monitor as the locked block in onDrawFrame, so a native draw already
		// running finishes before the data is freed.
		isDestroyed = true;
		deleteGlDatas();
	}
	
	
	
	
	/**
	 * All these wrappers catch UnsatisfiedLinkError, turning a missing native library into a
	 * silent no-op rather than a crash.
	 */
	public static void JavaSetVisualizerEffect(String visualizerEffectId) {
		try {
			setVisualizerEffect(visualizerEffectId);
		} catch (UnsatisfiedLinkError e) {}
	}
	
	/**
	 * Called from NativeAudioCapture's capture callback with the magnitude array, the count of
	 * valid entries, and that capture's minimum and maximum.
	 */
	public static void JavaSetFrequencialSoundData(float[] data, int sizeData, float minValue, float maxValue) {
		try {
			setFrequencialSoundData(data, sizeData, minValue, maxValue);
		} catch (UnsatisfiedLinkError e) {}
	}
	
	public static void JavaSetTemporalSoundData(float[] data, int sizeData, float minValue, float maxValue) {
		try {
			setTemporalSoundData(data, sizeData, minValue, maxValue);
		} catch (UnsatisfiedLinkError e) {}
	}
	
	
	public static void JavaDrawFrame(int elapsedTime) {
		try {
			nativeDrawFrame(elapsedTime);
		} catch (UnsatisfiedLinkError e) {}
	}
	
	public static void JavaSurfaceCreated(String appRootPath) {
		try {
			nativeSurfaceCreated(appRootPath);
		} catch (UnsatisfiedLinkError e) {}
	}
	
	public static void JavaSurfaceChanged(int width, int height) {
		try {
			nativeSurfaceChanged(width, height);
		} catch (UnsatisfiedLinkError e) {}
	}
	
	public static void JavaSurfaceDestroyed() {
		try {
			nativeSurfaceDestroyed();
		} catch (UnsatisfiedLinkError e) {}
	}
	
	
	
	
	
    public static native void setVisualizerEffect(String visualizerEffectId);
    public static native void setFrequencialSoundData(float[] data, int sizeData, float minValue, float maxValue);
    public static native void setTemporalSoundData(float[] data, int sizeData, float minValue, float maxValue);
    
    
    public static native void nativeDrawFrame(int elapsedTime);
    public static native void nativeSurfaceCreated(String appRootPath);
    public static native void nativeSurfaceChanged(int width, int height);
    public static native void nativeSurfaceDestroyed();

}
