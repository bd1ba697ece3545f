/*
 * Holds the GL ids of a program and its two shaders, location tables for the fixed attribute and
 * uniform slots, and a list of extra uniforms that Mesh uploads on each draw.
 */
package com.belberio.android.sdk.visualizers.library.opengl.shader;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

public class ShaderProgram
{
	public int programId = 0;
	public int vertexShaderId = 0;
	public int fragmentShaderId = 0;
	
	//Attribute locations for binding
	public static final int ATTR_POSITION = 0;
	public static final int ATTR_TEXTCOORD = 1;
	
	public static final int UNIF_MVP = 0;
	public static final int UNIF_TEXTURE = 1;
	
	/**
	 * These tables are indexed by the ATTR_ and UNIF_ constants, so each has room for exactly
	 * those two slots.
	 */
	public int[] attributeLocations = new int[2];
	public int[] uniformLocations = new int[2];
	public List<ShaderUniform> uniforms = new ArrayList<ShaderUniform>(4);
	
	public ShaderProgram()
	{
		
	}
	
	public void addUniform(ShaderUniform u)
	{
		uniforms.add(u);
	}
	
	public ShaderUniform getUniform(String name)
	{
		for(ShaderUniform u : uniforms)
		{
			// The first uniform with a matching name wins; null is returned when none matches.
			if(u.getName().equals(name))
				return u;
		}
			
		return null;
	}
	
	public void bindAttribute(int bindIndex, String attributeName)
	{
		// GL returns -1 when the name is not an active attribute of the linked program.
		attributeLocations[bindIndex] = GLES20.glGetAttribLocation(programId, attributeName);
	}
	
	public void bindUniform(int bindIndex, String uniformName)
	{
		uniformLocations[bindIndex] = GLES20.glGetUniformLocation(programId, uniformName);
	}
}
