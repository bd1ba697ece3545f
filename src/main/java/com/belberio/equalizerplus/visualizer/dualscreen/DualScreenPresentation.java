/*
 * A Presentation dialog for a secondary display whose layout holds the OpenGL drawing surface. Its
 * resume, pause and stop calls forward to that surface.
 */
package com.belberio.equalizerplus.visualizer.dualscreen;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.visualizer.opengl.OGLDrawingSurface;

public class DualScreenPresentation extends Presentation {

	/**
	 * Assigned in onCreate, which runs when the dialog is shown, so the forwarding methods below
	 * need show to have happened first.
	 */
	private OGLDrawingSurface drawingSurface = null;
	
	public DualScreenPresentation(Context outerContext, Display display) {
		super(outerContext, display);
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.presentation_visualizer_dualscreen);
		
		drawingSurface = (OGLDrawingSurface) findViewById(R.id.openglSurface);
	}
	
	public void onResume() {
		drawingSurface.onResume();
	}
	
	public void onPause() {
		drawingSurface.onPause();
	}
	
	/**
	 * Frees the renderer's native data through the surface rather than pausing it.
	 */
	public void stopDrawing() {
		drawingSurface.onStop();
	}

}
