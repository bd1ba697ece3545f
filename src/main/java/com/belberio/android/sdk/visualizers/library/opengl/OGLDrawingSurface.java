/*
 * GLSurfaceView that draws visualizers through an OpenGL ES 2.0 SurfaceRenderer. The renderer is
 * created once in init, while the visualizer manager and the visualizer feeding it are rebuilt on
 * each resume and dropped on each pause, so getVisualizerManager returns null while paused or
 * before the first resume.
 */
package com.belberio.android.sdk.visualizers.library.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.visualizer.AndroidVisualizer;
import app.visualizer.VisualizerBase;
import app.visualizer.waves.VisualizerManager;

import com.belberio.android.sdk.visualizers.library.opengl.renderer.SurfaceRenderer;

public class OGLDrawingSurface extends GLSurfaceView {

    private SurfaceRenderer renderer = null;
    private VisualizerManager visualizerManager = null;
    private VisualizerBase visualizer = null;
    private Context context = null;

    public OGLDrawingSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        // The client version has to be set before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(2);
        renderer = new SurfaceRenderer(context);
        setRenderer(renderer);
    }

    public VisualizerManager getVisualizerManager() {
        return visualizerManager;
    }

    /**
     * The manager creates its visualizers and becomes the renderer's scene before the visualizer
     * is attached to it and started.
     */
    private void start() {
        visualizerManager = new VisualizerManager();
        visualizerManager.createVisualizers(context);
        renderer.setScene(visualizerManager);
        visualizer = new AndroidVisualizer();
        visualizer.attach(visualizerManager);
        visualizer.start();
    }

    /**
     * Works even if start never ran, since the visualizer is null-checked before being stopped and
     * released.
     */
    private void release() {
        visualizerManager = null;
        if (visualizer != null) {
            visualizer.stop();
            visualizer.release();
        }
        visualizer = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        release();
    }
    @Override
    public void onResume() {
        // start runs before super.onResume resumes the GL thread, so the new scene is in place
        // first.
        start();
        super.onResume();
    }
}
