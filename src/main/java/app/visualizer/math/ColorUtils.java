package app.visualizer.math;

import java.util.List;
import java.util.Random;

public class ColorUtils
{

    /**
     * Calculate a list of colors interpolated between two colors.
     *
     * @param colors
     *            List of colors to add the new colors to.
     * @param start
     *            Start color.
     * @param finish
     *            Finish color.
     * @param steps
     *            Number of colors to generate.
     */
    public static void interpolate(List<float[]> colors, float[] start, float[] finish, int steps)
    {
        // ratio runs from 0 to (steps - 1) / steps, so finish itself is never reached; with 20
        // steps the last color sits at 0.95.
        for (int i = 0; i < steps; ++i)
        {
            // An existing array is reused only while the list holds exactly steps entries.
            float[] color = (colors.size() == steps) ? colors.get(i) : null;

            // Ensure the color is instantiated.
            if (color == null) { color = new float[3]; }

            // Interpolate
            float ratio = i / (float)steps;
            color[0] = finish[0] * ratio + start[0] * (1.0f - ratio);
            color[1] = finish[1] * ratio + start[1] * (1.0f - ratio);
            color[2] = finish[2] * ratio + start[2] * (1.0f - ratio);

            // Add the color to the list unless an existing entry was reused.
            if (colors.size() != steps || colors.get(i) != color) { colors.add(i, color); }
        }
    }

    /**
     * Each component lands in [0, 1).
     */
    public static void randomize(Random random, float[] color)
    {
        color[0] = random.nextFloat();
        color[1] = random.nextFloat();
        color[2] = random.nextFloat();
    }

}
