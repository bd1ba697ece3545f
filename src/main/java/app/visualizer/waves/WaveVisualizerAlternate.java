package app.visualizer.waves;

import android.content.Context;

/**
 * The primary wave, drawn in its own color (VisualizerManager gives it yellow).
 */
public class WaveVisualizerAlternate extends WaveVisualizerPrimary
{
    public WaveVisualizerAlternate(Context context, int color)
    {
        super(context, color);
    }
}
