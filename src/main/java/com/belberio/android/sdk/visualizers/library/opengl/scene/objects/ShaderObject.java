/*
 * Adds shader drawing to a moving object: each update moves it by the frame time and, while
 * autoRender is set, draws it. It owns its model, model-view and MVP arrays. It only holds the
 * view and projection arrays passed in, and these stay null until set.
 */
package com.belberio.android.sdk.visualizers.library.opengl.scene.objects;

import com.belberio.android.sdk.visualizers.library.opengl.shader.ShaderProgram;

public abstract class ShaderObject extends MovingObject {

	protected ShaderProgram program = null;
	protected float[] modelMatrix = null;
	protected float[] viewMatrix = null;
	protected float[] projectionMatrix = null;
	protected float[] modelViewMatrix = null;
	protected float[] mvpMatrix = null;

	protected boolean autoRender = true;

	public ShaderObject() {
		modelMatrix = new float[16];
		modelViewMatrix = new float[16];
		mvpMatrix = new float[16];
	}

	@Override
	public void update(long now, long frameTime) {
		// Moving before rendering means each frame is drawn at the updated position.
		move(frameTime);
		
		if(autoRender) render();
	}

	public void setProjectionMatrix(float[] m) {
		projectionMatrix = m;
	}

	public void setProgram(ShaderProgram p) {
		this.program = p;
	}

	public void setViewMatrix(float[] viewMatrix) {
		this.viewMatrix = viewMatrix;
	}

	public abstract void render();
}
