/*
 * Draws a wave on a quad with the quaternary fragment shader, fed by audio levels. initialize
 * compiles the shader, registers its uniforms and adds the quad to the camera. updateFrequencies
 * stores peak-normalised levels in the frequencies array. Each update decays those levels,
 * advances globalTime, optionally drifts the color and updates the camera. The ready flag keeps
 * every other method away from the shader until initialize succeeds.
 */
package app.visualizer.waves;

import android.content.Context;

import app.visualizer.ShaderSources;
import app.visualizer.FrequencyBin;
import com.belberio.android.sdk.visualizers.library.opengl.scene.objects.QuadMesh;
import com.belberio.android.sdk.visualizers.library.opengl.shader.ShaderProgram;
import com.belberio.android.sdk.visualizers.library.opengl.shader.ShaderUniform;
import com.belberio.android.sdk.visualizers.library.opengl.shader.ShaderFactory;

public class WaveVisualizerQuaternary extends AbstractVisualizer
{

    private QuadMesh mesh = null;
    private ShaderProgram shader = null;

    /**
     * Starts with 232 slots; updateFrequencies swaps in larger arrays when more bins arrive.
     */
    private float[] frequencies = new float[232];
    private float[] peaks = new float[232];

    private int colorValue;

    public WaveVisualizerQuaternary(Context context, int color)
    {
        super(context, "VisualizerWaves");

        this.colorValue = color;
    }

    @Override
    public boolean initialize(Context context, int width, int height)
    {
        this.shader = ShaderFactory.buildProgram(
                ShaderSources.vertexShader,
                ShaderSources.quaternaryFragmentShader);

        // Returning false here is what makes VisualizerManager remove this visualizer from its
        // list.
        if (this.shader == null)
        {
            return false;
        }

        this.initialized = true;

        this.shader.addUniform(new ShaderUniform("globalTime", 0f));
        this.shader.addUniform(new ShaderUniform("amplitude", 0.15f));
        this.shader.addUniform(new ShaderUniform("resolution", width, height));
        this.shader.addUniform(new ShaderUniform("frequencies", this.frequencies));
        this.shader.addUniform(new ShaderUniform("color", this.color));

        final float[] view = this.renderer.getViewMatrix();
        final float[] projection = this.renderer.getProjectionMatrix();

        this.mesh = new QuadMesh(view, projection, 5.0f);
        this.mesh.setProgram(this.shader);

        this.renderer.addObject(this.mesh);

        // Must come before applySettings, because that method returns early while ready is false.
        this.ready = true;

        applySettings();

        return true;
    }

    @Override
    public void updateFrequencies(FrequencyBin[] frequencies, int size)
    {
        if (this.ready)
        {
            // Replacing the arrays clears all peaks, so each bin's normalisation restarts. The
            // frequencies uniform is rebound to the new array.
            if (this.frequencies == null || this.frequencies.length < size)
            {
                this.frequencies = new float[size];
                this.peaks = new float[size];
                this.shader.getUniform("frequencies").setValues(this.frequencies);
            }

            // Normalise each bin against the highest value seen for it.
            for (int i = 0; i < size; ++i)
            {
                // A bin whose square root equals its peak becomes 1.0. Magnitude 9 after an
                // earlier peak root of 6 gives 3 / 6 = 0.5.
                this.frequencies[i] = (float)Math.sqrt(frequencies[i].magnitude);

                if (this.frequencies[i] > this.peaks[i])
                {
                    this.peaks[i] = this.frequencies[i];
                }

                if (this.peaks[i] > 0.0f)
                {
                    this.frequencies[i] /= this.peaks[i];
                }
            }
        }
    }

    @Override
    public void update(long time, long delta)
    {
        if (this.ready)
        {
            float projectionTime = time / 1000.0f;

            // Only one 2π is removed. At time 7000 the value 7.0 becomes about 0.717, and
            // cycleComplete turns true.
            if (projectionTime > Math.PI * 2)
            {
                projectionTime -= Math.PI * 2;
                this.cycleComplete = true;
            } else {
                this.cycleComplete = false;
            }

            if (this.frequencies != null)
            {
                for (int i = 0, l = this.frequencies.length; i < l; ++i)
                {
                    // Each level falls by 0.01 per frame and stops at 0, so a full bin empties in
                    // at most 100 frames without new data.
                    if (this.frequencies[i] > 0.01f)
                    {
                        this.frequencies[i] -= 0.01f;
                    }
                    else
                    {
                        this.frequencies[i] = 0.0f;
                    }
                }
            }

            final ShaderUniform uTime = this.shader.getUniform("globalTime");

            if (uTime != null)
            {
                uTime.setValue(projectionTime);
            }

            if (this.colorCycling)
            {
                this.color = this.colorDrifter.nextColor(delta);
                setColorArray(this.shader, this.color);
            }

            this.renderer.update(time, delta);
        }
    }

    @Override
    public void resize(int width, int height)
    {
        super.resize(width, height);

        if (this.ready)
        {
            final ShaderUniform resolution = shader.getUniform("resolution");

            if (resolution != null)
            {
                resolution.setValue(width, height);
            }
        }
    }

    protected void applySettings()
    {
        if (this.ready)
        {
            setColorInt(this.shader, this.colorValue);
            // Sets amplitude to 60 * (0.75 - 0.01) / 100 + 0.01 = 0.454, overriding the 0.15 set
            // at registration.
            setAmplitude(this.shader, 60, 0.01f, 0.75f);

            setColorCycling(false);
        }
    }

}
