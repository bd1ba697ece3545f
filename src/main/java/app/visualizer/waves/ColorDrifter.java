/*
 * Produces a slowly changing color. It fills a 20-entry list with a ramp from the current color to
 * a random target and moves one entry forward per 250 ms of accumulated delta. Once the index
 * reaches 19, it starts a new ramp from the old target and reuses the same list arrays.
 */
package app.visualizer.waves;

import app.visualizer.math.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ColorDrifter
{

    private Random random = null;

    private List<float[]> colors = null;

    /**
     * Starting at 20 makes the first nextColor build a ramp before it reads the list.
     */
    private int index = 20;

    private float[] current = null;
    private float[] target = null;

    private long interval = 250l;
    private long elapsed = 0l;

    public ColorDrifter()
    {
        this.random = new Random();
        this.current = new float[3];
        this.target = new float[3];
        this.colors = new ArrayList<float[]>(20);
        ColorUtils.randomize(this.random, this.current);
    }

    public float[] nextColor(long delta)
    {
        if (this.index >= 19)
        {
            this.index = 0;
            ColorUtils.randomize(this.random, this.target);
            ColorUtils.interpolate(this.colors, this.current, this.target, 20);

            this.current[0] = this.target[0];
            this.current[1] = this.target[1];
            this.current[2] = this.target[2];
        }

        this.elapsed += delta;

        // Move to the next color once per interval.
        if (this.elapsed > this.interval)
        {
            // Keeping the remainder carries leftover time forward, but a single call advances at
            // most one entry even when delta spans several intervals.
            this.elapsed = (this.elapsed % this.interval);
            ++this.index;
        }

        return this.colors.get(this.index);
    }

}
