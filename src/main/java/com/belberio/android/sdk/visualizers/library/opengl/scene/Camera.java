/*
 * Keeps a look-at view and a perspective projection, and hands both matrix arrays to every
 * ShaderObject added to it. It also forwards per-frame updates to all added objects in insertion
 * order. Objects receive the camera's own arrays, so recomputing a matrix changes what they read.
 * An object added after an update call gets no matrices until the next one.
 */
package com.belberio.android.sdk.visualizers.library.opengl.scene;

import android.content.Context;
import android.opengl.Matrix;

import com.belberio.android.sdk.visualizers.library.opengl.scene.objects.SceneObject;
import com.belberio.android.sdk.visualizers.library.opengl.scene.objects.ShaderObject;

import java.util.LinkedList;
import java.util.List;

public class Camera {

	float eyeX = 0.0f;
	float eyeY = 0.0f;
	float eyeZ = 1.0f;

	float centerX = 0.0f;
	float centerY = 0.0f;
	float centerZ = -1.0f;

	float upX = 0.0f;
	float upY = 1.0f;
	float upZ = 0.0f;

	private float[] projectionMatrix = null;
	private float[] viewMatrix = null;

	private List<SceneObject> objects = new LinkedList<SceneObject>();

	public Camera(Context c) {
		viewMatrix = new float[16];
		projectionMatrix = new float[16];
	}

	public void addObject(SceneObject o) {
		objects.add(o);
	}

	public float[] getProjectionMatrix() {
		return projectionMatrix;
	}

	public float[] getViewMatrix() {
		return viewMatrix;
	}

	public void updateProjection(int screenWidth, int screenHeight) {
		// The cast keeps the aspect ratio fractional: 1080 by 1920 gives 0.5625, so the frustum
		// spans x from -0.5625 to 0.5625 and y from -1 to 1, with the near plane at 1 and the far
		// plane at 1000.
		float ratio = (float) screenWidth / screenHeight;
		Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 1000);

		for (SceneObject o : objects) {
			if (o instanceof ShaderObject)
				((ShaderObject) o).setProjectionMatrix(projectionMatrix);
		}
	}

	public void updateView() {
		Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);

		for (SceneObject o : objects) {
			if (o instanceof ShaderObject)
				((ShaderObject) o).setViewMatrix(viewMatrix);
		}
	}

	public void update(long now, long frameTime) {
		for (SceneObject o : objects) {
			o.update(now, frameTime);
		}
	}
}
