/*
 * Base class for the wave visualizers. Each instance owns a Camera built from the context, a
 * current RGB color and cycle flags, and each subclass supplies initialize and updateFrequencies.
 * The default update and resize pass straight to the camera. The helpers write amplitude and color
 * values into a shader's uniforms by name and skip any uniform the shader lacks.
 */
package app.visualizer.waves;

import android.content.Context;

import app.visualizer.FrequencyBin;
import com.belberio.android.sdk.visualizers.library.opengl.scene.Camera;
import com.belberio.android.sdk.visualizers.library.opengl.shader.ShaderProgram;
import com.belberio.android.sdk.visualizers.library.opengl.shader.ShaderUniform;

public abstract class AbstractVisualizer
{
    protected String name = null;
    protected boolean initialized = false;
    protected boolean ready = false;

    protected Camera renderer = null;

    protected int size = 1024;

    protected float[] color = new float[] { 1f, 1f, 1f };

    protected boolean colorCycling = false;
    protected ColorDrifter colorDrifter = null;

    protected boolean cycleComplete = false;

    public AbstractVisualizer(Context context, String name)
    {
        this.renderer = new Camera(context);
        this.name = name;
    }

    public abstract boolean initialize(Context context, int width, int height);

    public abstract void updateFrequencies(FrequencyBin[] frequencies, int count);

    public void update(long time, long delta)
    {
        this.renderer.update(time, delta);
    }

    public boolean isReady()
    {
        return this.ready;
    }

    public boolean isCycleComplete()
    {
        return this.cycleComplete;
    }

    public void resize(int width, int height)
    {
        renderer.updateView();
        renderer.updateProjection(width, height);
    }

    /**
     * Doubles range[0] until it reaches size, then clamps the result to range[1]. With size 1024
     * and range {100, 800}, the value goes 100, 200, 400, 800, 1600, so 800 is returned. The check
     * against range[0] ends the loop if doubling overflows to a negative value.
     */
    public int nextPowerOfTwo(int[] range)
    {
        if (range[0] >= this.size)
        {
            return range[0];
        }

        int value = range[0];
        while (value < this.size && value >= range[0])
        {
            value *= 2;
        }

        return Math.min(value, range[1]);
    }

    /**
     * Maps a percent onto min..max: 60 with 0.01 and 0.75 gives 60 * 0.74 / 100 + 0.01 = 0.454.
     */
    public void setAmplitude(ShaderProgram shader, int percent, float min, float max)
    {
        final ShaderUniform amplitude = shader.getUniform("amplitude");

        if (amplitude != null)
        {
            amplitude.setValue(percent * (max - min) / 100.0f + min);
        }
    }

    public void setColor(ShaderProgram shader, float r, float g, float b)
    {
        this.color[0] = r;
        this.color[1] = g;
        this.color[2] = b;

        if (shader != null)
        {
            final ShaderUniform uColor = shader.getUniform("color");

            if (uColor != null)
            {
                uColor.setValue(r, g, b);
            }
        }
    }

    /**
     * Takes the low three bytes as red, green and blue and ignores the top byte, so 0xFFFF443A
     * gives 1.0, 68/255 and 58/255.
     */
    public void setColorInt(ShaderProgram shader, int color)
    {
        setColor(shader,
                ((color >> 16) & 0xFF) / 255.0f,
                ((color >> 8) & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f);
    }
    public void setColorArray(ShaderProgram shader, float[] color)
    {
        setColor(shader, color[0], color[1], color[2]);
    }

    /**
     * The drifter is created on the first call whatever the flag, so it exists before any update
     * reads it.
     */
    public void setColorCycling(boolean cycle)
    {
        this.colorCycling = cycle;

        if (this.colorDrifter == null)
        {
            this.colorDrifter = new ColorDrifter();
        }
    }
}
