/*
 * Draws one vertex set, optionally indexed, with a shader program. setData supplies the arrays and
 * draw mode, uploadBuffers copies them into GL buffer objects, and setProgram looks up attribute
 * and uniform locations. render then builds the model-view-projection matrix from the inherited
 * transform and issues the draw. uploadBuffers and setProgram both need a current GL context and
 * must run before the first render, which reads the buffer ids and the program.
 */
package com.belberio.android.sdk.visualizers.library.opengl.scene.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.belberio.android.sdk.visualizers.library.opengl.render.GlRenderBase;
import com.belberio.android.sdk.visualizers.library.opengl.shader.ShaderProgram;
import com.belberio.android.sdk.visualizers.library.opengl.shader.ShaderUniform;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Mesh extends ShaderObject {

	private float[] vertices = null;
	private FloatBuffer vertexBuffer = null;

	private short[] indices = null;
	private ShortBuffer indexBuffer = null;

	private int[] bufferIds;
	private int bufferCount = 0;
	private int vertexBufferIndex = 0;
	/**
	 * Slot 0 of bufferIds always holds the vertex buffer. Slot 1 holds the index buffer, which
	 * exists only when indices were supplied.
	 */
	private int indexBufferIndex = 1;

	private int drawMode = GLES20.GL_TRIANGLES;
	
	private GlRenderBase texture = null;

	public Mesh(float[] viewMatrix, float[] projectionMatrix) {
		setMatrices(viewMatrix, projectionMatrix);

		setPosition(0, 0, 0);
		setVelocity(0, 0, 0);
		// Angle 0 about the z axis gives no rotation while keeping a nonzero axis for
		// Matrix.rotateM.
		setRotation(0, 0, 0, 1);
	}
	
	private void unbindTexture() {
		GLES20.glDisableVertexAttribArray(program.attributeLocations[ShaderProgram.ATTR_TEXTCOORD]);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glDisable(GLES20.GL_TEXTURE0);
	}
	
	private void bindTexture() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// texture is never assigned in this class
		throw null;
	}

	@Override
	public void render() {
		// Because translate, rotate and scale are applied in that order, vertices are scaled
		// first, then rotated, then moved to the position. The result is premultiplied by view and
		// then projection, giving P * V * M.
		Matrix.setIdentityM(modelMatrix, 0);

		Matrix.translateM(modelMatrix, 0, positionX, positionY, positionZ);
		Matrix.rotateM(modelMatrix, 0, rotationAngle, rotationAxisX, rotationAxisY, rotationAxisZ);
		Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, scaleZ);

		Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);

		GLES20.glUseProgram(program.programId);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[vertexBufferIndex]);
		GLES20.glEnableVertexAttribArray(program.attributeLocations[ShaderProgram.ATTR_POSITION]);
		
		//bind the texture
		if(texture != null) bindTexture();

		// Positions are three floats at the start of each vertex with a 24-byte stride. Each
		// vertex therefore occupies six floats, of which only the first three are read here.
		GLES20.glVertexAttribPointer(program.attributeLocations[ShaderProgram.ATTR_POSITION], 3, GLES20.GL_FLOAT, false, 24, 0);

		GLES20.glUniformMatrix4fv(program.uniformLocations[ShaderProgram.UNIF_MVP], 1, false, mvpMatrix, 0);

		for (ShaderUniform u : program.uniforms)
			u.upload();

		// Indexed drawing reads unsigned short indices from the element buffer, so it can address
		// at most 65536 vertices.
		if (indices != null) {
			// bind the shorts buffer
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferIds[indexBufferIndex]);

			// draw the vertices
			GLES20.glDrawElements(drawMode, indices.length, GLES20.GL_UNSIGNED_SHORT, 0);

			// unbind GL_ELEMENT_ARRAY_BUFFER.
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		} else {
			// The vertex count is the float count divided by six, matching the 24-byte stride: 36
			// floats draw 6 vertices.
			GLES20.glDrawArrays(drawMode, 0, vertices.length / 6);
		}

		GLES20.glDisableVertexAttribArray(program.attributeLocations[ShaderProgram.ATTR_POSITION]);
		
		if(texture != null) unbindTexture();

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glUseProgram(0);
	}

	@Override
	public void setProgram(ShaderProgram p) {
		super.setProgram(p);

		GLES20.glUseProgram(program.programId);
		// Location lookups need a linked program, and these names must match the shader's
		// attribute and uniform names.
		program.bindAttribute(ShaderProgram.ATTR_POSITION, "aPosition");
		
		if(texture != null) {
			program.bindAttribute(ShaderProgram.ATTR_TEXTCOORD, "aTexture");
			program.bindUniform(ShaderProgram.UNIF_TEXTURE, "uTextureSampler");
		}

		program.bindUniform(ShaderProgram.UNIF_MVP, "mvpMatrix");

		// Each extra uniform on the program has its location looked up only here, so uniforms must
		// be added before setProgram.
		for (ShaderUniform u : program.uniforms)
			u.locate(p);

		GLES20.glUseProgram(0);
	}

	public void uploadBuffers() {
		// float buffer (vertices)
		ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4);
		// glBufferData reads from direct buffers in native byte order. Sizes are 4 bytes per float
		// and 2 bytes per short.
		buffer.order(ByteOrder.nativeOrder());

		vertexBuffer = buffer.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		bufferCount = 1;

		// short buffer (if any)
		if (indices != null) {
			ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
			dlb.order(ByteOrder.nativeOrder());

			indexBuffer = dlb.asShortBuffer();
			indexBuffer.put(indices);
			indexBuffer.position(0);

			bufferCount++;
		}

		// tell opengl how much buffers we need
		bufferIds = new int[bufferCount];
		// bufferCount is 1 without indices and 2 with them.
		GLES20.glGenBuffers(bufferCount, bufferIds, 0);

		// upload the vertices buffer
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[vertexBufferIndex]);
		// glBufferData copies the data to GL, so later edits to the arrays are not drawn until
		// uploadBuffers runs again.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);

		// upload the shorts buffer (if any)
		if (indices != null) {
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferIds[indexBufferIndex]);
			GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2, indexBuffer, GLES20.GL_STATIC_DRAW);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		}

		// Unbind buffers
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	/**
	 * Only the references are stored; call uploadBuffers afterwards. Pass null indices to draw
	 * with glDrawArrays.
	 */
	public void setData(float[] v, short[] i, int mode) {
		vertices = v;
		indices = i;
		drawMode = mode;
	}

	public void setMatrices(float[] viewMatrix, float[] projMatrix) {
		this.viewMatrix = viewMatrix;
		this.projectionMatrix = projMatrix;
	}

}
