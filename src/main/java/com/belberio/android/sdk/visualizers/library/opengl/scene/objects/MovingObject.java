/*
 * Adds a velocity to the scene-object transform, scaled by speed and the elapsed time.
 */
package com.belberio.android.sdk.visualizers.library.opengl.scene.objects;

public abstract class MovingObject extends SceneObject {

	protected float velocityX = 0;
	protected float velocityY = 0;
	protected float velocityZ = 0;
	protected float speed = 1.0f;
	
	/**
	 * Example: velocityX 0.002, speed 1 and dt 16 move x by 0.032.
	 */
	public void move(long dt) {
		positionX += velocityX*dt * speed;
		positionY += velocityY*dt * speed;
		positionZ += velocityZ*dt * speed;
	}

	public void setVelocity(float x, float y, float z) {
		velocityX = x;
		velocityY = y;
		velocityZ = z;
	}

}
