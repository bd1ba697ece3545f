package com.belberio.android.sdk.visualizers.library.opengl.scene.objects;

import android.opengl.GLES20;

/**
 * A square of the given size centred on the origin in the z = 0 plane, drawn as two indexed
 * triangles. Vertices are 6 floats (position, then normal), matching Mesh's 24-byte stride.
 * Must be built on the GL thread, because the buffers are uploaded here.
 */
public class QuadMesh extends Mesh {

	public QuadMesh(float[] viewMatrix, float[] projectionMatrix, float size) {
		super(viewMatrix, projectionMatrix);

		final float h = size / 2f;
		setData(new float[] {
				-h, -h, 0f, 0f, 0f, 1f,
				 h, -h, 0f, 0f, 0f, 1f,
				 h,  h, 0f, 0f, 0f, 1f,
				-h,  h, 0f, 0f, 0f, 1f
		}, new short[] { 0, 1, 2, 0, 2, 3 }, GLES20.GL_TRIANGLES);
		uploadBuffers();
	}
}
