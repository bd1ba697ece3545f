/*
 * Drives a GL surface for a visualizer scene. onSurfaceCreated turns on depth testing and alpha
 * blending. onSurfaceChanged sets the viewport and, while the scene is not initialized,
 * initializes its visualizers at the surface size, then resizes them once any visualizer reported
 * ready. onDrawFrame keeps drawn frames at least 10 ms apart and gives the current visualizer both
 * the time since its cycle began and the frame delta. The scene must be set before the surface
 * size arrives, or initialization does not happen on that call.
 */
package com.belberio.android.sdk.visualizers.library.opengl.renderer;

import android.content.Context;
import android.opengl.GLES20;

import app.visualizer.waves.AbstractVisualizer;
import app.visualizer.waves.VisualizerManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRenderer extends BaseRenderer {

	private VisualizerManager scene = null;

	/**
	 * startTime marks the start of the current visualizer cycle. lastFrameTime starts at 0, so the
	 * first frame's delta is large and that frame always draws.
	 */
	private long startTime = 0;
	private long lastFrameTime = 0;
	private boolean surfaceReady;

	public SurfaceRenderer(Context context) {
		super(context);
		startTime = System.currentTimeMillis();
	}

	public void setScene(VisualizerManager scene) {
		this.scene = scene;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = System.currentTimeMillis();
		long dt = now - lastFrameTime;

		// A call within 10 ms of the last drawn frame only sleeps off the remainder, for example 6
		// ms when dt is 4. It leaves lastFrameTime unchanged, so the next call still measures from
		// the same drawn frame.
		if (dt < 10) {
			try {
				Thread.sleep(10-dt);
			} catch (InterruptedException e) {

			}
		} else {
			// clear the scene
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

			// update visualizers
			if (scene != null) {
				AbstractVisualizer current = scene.getCurrent();
				if (current != null && current.isReady()) {
					current.update(now - startTime, dt);

					if (current.isCycleComplete()) {
						// reset start time when the current cycle is complete.
						startTime = now;
					}
				}
			}

			lastFrameTime = now;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Поверхность изменилась
		this.width = width;
		this.height = height;
		// Устанавливаем размеры области вывода в соответствии с размерами поверхности
		GLES20.glViewport(0, 0, width, height);
		
		if (scene != null) {
			if (scene.isInitialized() == false) {
				int readyCount = scene.initializeVisualizers(context, width, height);
				// If no visualizer initialized, surfaceReady stays false and resize is skipped.
				if (readyCount > 0) {
					// Any visualizers were initialised correctly, start the
					// display loop here
					surfaceReady = true;
				}
			}
			if (surfaceReady) {
				scene.resize(width, height);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Включаем тест глубины
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// Включаем режим смешения цветов
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

}
