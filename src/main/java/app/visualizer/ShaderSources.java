package app.visualizer;

/**
 * GLSL sources of the wave visualizers: one vertex shader and one fragment shader per wave. The
 * shader programs belong to the visualizer renderer, which is not part of this project, so every
 * source is null: ShaderFactory.buildProgram then returns null, each visualizer reports a failed
 * initialize and VisualizerManager drops it, so the surface stays empty.
 */
public final class ShaderSources
{
    public static final String vertexShader = null;
    public static final String primaryFragmentShader = null;
    public static final String secondaryFragmentShader = null;
    public static final String tertiaryFragmentShader = null;
    public static final String quaternaryFragmentShader = null;

    private ShaderSources()
    {
    }
}
