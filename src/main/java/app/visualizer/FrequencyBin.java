/*
 * One FFT bin: its index, frequency in Hz and squared magnitude.
 */
package app.visualizer;

public class FrequencyBin {
    public int index;
    public int frequency;
    public float magnitude;
}
