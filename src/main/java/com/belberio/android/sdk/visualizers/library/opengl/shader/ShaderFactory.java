/*
 * Builds GL shader programs from source text. loadProgram reads two raw resources into strings,
 * and buildProgram compiles both, then attaches and links them. compileShader reports failure as
 * id 0, and null results signal failure further up. The GL calls need a current context.
 */
package com.belberio.android.sdk.visualizers.library.opengl.shader;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShaderFactory
{
	public static String readStream(InputStream is)
	{
		DataInputStream in = new DataInputStream(is);
		StringBuffer buffer = new StringBuffer();
		 
		try
		{
			String line = null;
			// readLine strips line ends, so a newline is re-added after each line. On an
			// IOException the text read so far is returned.
			while (( line = in.readLine()) != null)
				buffer.append(line).append('\n');
			
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return buffer.toString();
	}
	
	public static ShaderProgram loadProgram(Context context, int rawVertexShader, int rawFragmentShader)
	{
		ShaderProgram p;
		InputStream vInput = context.getResources().openRawResource(rawVertexShader);
		try
		{
			// The nested try blocks close the fragment stream first and the vertex stream last.
			// The vertex stream is closed even if opening the fragment resource throws.
			InputStream fInput = context.getResources().openRawResource(rawFragmentShader);
			try
			{
				p = buildProgram(readStream(vInput), readStream(fInput));
			} finally
			{
				closeQuietly(fInput);
			}
		} finally
		{
			closeQuietly(vInput);
		}
		
		return p;
	}

	private static void closeQuietly(InputStream is)
	{
		try
		{
			is.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static ShaderProgram buildProgram(String vertexShader, String fragmentShader)
	{
		if(vertexShader != null && fragmentShader != null)
		{
			ShaderProgram program = new ShaderProgram();
			
			//compile the shaders
			program.vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
			program.fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
			
			//if failed to compile shaders, then fail
			if(program.vertexShaderId == 0 || program.fragmentShaderId == 0)
			{
				// Zero is the id compileShader returns on failure, so if either stage failed this
				// returns null before any program object is created.
				Log.e("OGLShaderFactory", "Failed to compile shader, abording : " + GLES20.glGetError());
				return null;
			}
			
			//otherwise return the program		
			program.programId = GLES20.glCreateProgram();
			GLES20.glAttachShader(program.programId, program.vertexShaderId);
			GLES20.glAttachShader(program.programId, program.fragmentShaderId);
			GLES20.glLinkProgram(program.programId);
			
			return program;
		}
		else
		{
			Log.e("OGLShaderFactory", "Vertex shader or fragment shader (or both) is/are null. How you want me to compile that ?");
			return null;
		}
	}
	
	public static int compileShader(int shaderType, String source)
	{
		// glCreateShader returns 0 when it fails, and that 0 is passed back unchanged.
		int shader = GLES20.glCreateShader(shaderType);
		
		if(shader != 0)
		{
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
			    Log.e("OGLShaderFactory", "Could not compile shader " + shaderType + ":");
			    Log.e("OGLShaderFactory", "Info: " + GLES20.glGetShaderInfoLog(shader));
			    // A shader that fails to compile is deleted and reported as 0, which matches the
			    // failure check in buildProgram.
			    GLES20.glDeleteShader(shader);
			    shader = 0;
			}
		}
		
		return shader;
	}
}
