/*
 * A GLSurfaceView that asks for an OpenGL ES 2.0 context and renders through an OGLRenderer. Its
 * extra onStop forwards to the renderer's teardown.
 */
package com.belberio.equalizerplus.visualizer.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class OGLDrawingSurface extends GLSurfaceView {
	
	private OGLRenderer renderer = null;

    public OGLDrawingSurface(Context context) {
        super(context);
        initSurface(context);
    }

    public OGLDrawingSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface(context);
    }
    
    /**
     * Both constructors route through here; the client version has to be set before setRenderer,
     * which also starts the GL thread.
     */
    public void initSurface(Context context) {
    	setEGLContextClientVersion(2); //Request an OpenGL ES 2.0 context
        renderer = new OGLRenderer(context);
    	setRenderer(renderer);
    }
    
    /**
     * Unlike onPause, this releases native drawing data.
     */
    public void onStop() {
    	renderer.onSurfaceDestroyed();
    }
	
}
