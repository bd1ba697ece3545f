/*
 * Holds a named float uniform's values and its location. locate looks up the location in a
 * program, and upload sends the values to the program in use, choosing the GL call by component
 * count.
 */
package com.belberio.android.sdk.visualizers.library.opengl.shader;

import android.opengl.GLES20;

public class ShaderUniform
{
	protected String name = null;
	protected int location = 0;
	protected float[] values = null;
	protected int componentCount;
	
	public ShaderUniform(String name, float value)
	{
		this.name = name;
		values = new float[1];
		setValue(value);
	}
	
	public ShaderUniform(String name, float x, float y)
	{
		this.name = name;
		values = new float[2];
		setValue(x,y);
	}
	
	public ShaderUniform(String name, float[] values)
	{
		this.name = name;
		setValues(values);
	}
	
	public String getName()
	{
		return name;
	}
	
	public void locate(ShaderProgram p)
	{
		location = GLES20.glGetUniformLocation(p.programId, name);
	}
	
	public void upload()
	{
		if(values != null)
		{
			// Counts 1 to 4 use the matching glUniformNf call. Any other count uploads the whole
			// array as a float array: 16 values give glUniform1fv with count 16.
			if(componentCount == 1) GLES20.glUniform1f(location, values[0]);
			else if(componentCount == 2) GLES20.glUniform2f(location, values[0], values[1]);
			else if(componentCount == 3) GLES20.glUniform3f(location, values[0], values[1], values[2]);
			else if(componentCount == 4) GLES20.glUniform4f(location, values[0], values[1], values[2],values[3]);
			else GLES20.glUniform1fv(location, values.length, values, 0);
		}
	}
	
	public void setValue(float x)
	{
		values[0] = x;
		componentCount = 1;
	}
	
	public void setValue(float x, float y)
	{
		values[0] = x;
		values[1] = y; 
		componentCount = 2;
	}
	
	/**
	 * Needs an array of at least three floats, but the two constructors that allocate create only
	 * one or two.
	 */
	public void setValue(float x, float y, float z)
	{
		values[0] = x;
		values[1] = y;
		values[2] = z;
		componentCount = 3;
	}
	
	public void setValues(float[] values)
	{
		this.values = values;
		// A null array leaves the count unchanged and makes upload do nothing.
		if(values != null) componentCount = values.length;
	}
}
