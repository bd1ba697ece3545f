package com.belberio.android.sdk.visualizers.library.opengl.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Base of the surface renderers: keeps the context and the surface size, which subclasses set in
 * onSurfaceChanged.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {

	protected Context context = null;
	protected int width = 0;
	protected int height = 0;

	public BaseRenderer(Context context) {
		this.context = context;
	}
}
