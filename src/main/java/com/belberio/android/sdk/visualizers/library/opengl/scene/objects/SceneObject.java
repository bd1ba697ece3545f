/*
 * Holds the position, angle-axis rotation and per-axis scale that subclasses turn into a model
 * matrix, and declares the per-frame update hook.
 */
package com.belberio.android.sdk.visualizers.library.opengl.scene.objects;

public abstract class SceneObject {

	protected float positionX = 0;
	protected float positionY = 0;
	protected float positionZ = 0;

	protected float rotationAngle = 0;
	protected float rotationAxisX = 0;
	protected float rotationAxisY = 0;
	protected float rotationAxisZ = 0;

	/**
	 * Scale defaults to 1 on every axis, which leaves the size unchanged.
	 */
	protected float scaleX = 1.0f;
	protected float scaleY = 1.0f;
	protected float scaleZ = 1.0f;

	public void setPosition(float x, float y, float z) {
		positionX = x;
		positionY = y;
		positionZ = z;
	}

	public abstract void update(long now, long frameTime);

	public void setRotation(float angle, float x, float y, float z) {
		rotationAngle = angle;
		rotationAxisX = x;
		rotationAxisY = y;
		rotationAxisZ = z;
	}
}
