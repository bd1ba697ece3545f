/*
 * Feeds FFT data from the platform Visualizer, attached to audio session 0 (the output mix), to
 * the current wave visualizer of a VisualizerManager. attach sizes the capture and preallocates
 * the bin array, start and stop switch capture on and off, and release frees the platform object.
 * Each FFT callback refills the bins in order with audible frequencies only and hands over the
 * count it filled.
 */
package app.visualizer;

import android.media.audiofx.Visualizer;
import android.os.Build;

import app.visualizer.waves.AbstractVisualizer;
import app.visualizer.waves.VisualizerManager;

public class AndroidVisualizer extends VisualizerBase implements Visualizer.OnDataCaptureListener {
    private android.media.audiofx.Visualizer visualizer = null;
    private FrequencyBin[] bins = null;

    @Override
    public void attach(VisualizerManager host) {
        this.host = host;
        AbstractVisualizer current = host.getCurrent();
        int size = current.nextPowerOfTwo(android.media.audiofx.Visualizer.getCaptureSizeRange());
        // An FFT of size bytes holds size/2 real and imaginary pairs, and the first pair is taken
        // by the DC and Nyquist terms, leaving size/2 - 1 bins.
        int num_freq_bins = (size/2) - 1;
        this.bins = new FrequencyBin[num_freq_bins];
        for(int i = 0; i < num_freq_bins; i++) {
            this.bins[i] = new FrequencyBin();
        }
        try {
            // The capture size can only be changed while capture is disabled, hence disabling
            // first; if any step throws, the error is only printed.
            this.visualizer = new android.media.audiofx.Visualizer(0);
            this.visualizer.setEnabled(false);
            this.visualizer.setCaptureSize(size);
            // Requests FFT data only, not waveform data, at the highest rate the platform allows.
            this.visualizer.setDataCaptureListener(this, android.media.audiofx.Visualizer.getMaxCaptureRate(), false, true);
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN))
                this.visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void start() {
        if(this.visualizer != null)
        {
            try {
                this.visualizer.setEnabled(true);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    @Override
    public void stop() {
        if(this.visualizer != null)
        {
            try {
                this.visualizer.setEnabled(false);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    @Override
    public void release() {
        if(this.visualizer != null)
        {
            this.visualizer.release();
            this.visualizer = null;
        }
    }

    @Override
    public void onFftDataCapture(android.media.audiofx.Visualizer visualizer, byte[] fft, int samplingRate) {
        int len = fft.length;
        int N = visualizer.getCaptureSize();
        N = N>>1;
        // The callback gives the sampling rate in milliHertz, so this is Hz.
        int hz = (samplingRate/1000);

        int counter = 0;
        // Starting at 2 skips the DC and Nyquist pair; each pass reads two bytes, real then
        // imaginary.
        for(int i = 2; i < len;) {
            int freq = i/2;
            float R = (float)fft[i++];
            float I = (float)fft[i++];
            // With hz 44100 and N 512, freq 1 gives 43 and freq 2 gives 86.
            int lower = (freq*hz)/(2*N);
            // Skipped frequencies do not advance counter, so the kept bins stay packed at the
            // front of the array.
            if(lower < 20 || lower > 20000) {
                continue; // ignore frequencies outside of the hearing range.
            }
            FrequencyBin bin = this.bins[counter++];
            bin.index = freq;
            bin.frequency = lower;
            // Squared magnitude; no square root is taken.
            bin.magnitude = R*R+I*I;
        }
        // Only the first counter entries are current; later entries may hold values from earlier
        // callbacks.
        if(this.host != null) {
            AbstractVisualizer vis = this.host.getCurrent();
            if(vis != null)
                vis.updateFrequencies(this.bins, counter);
        }
    }

    @Override
    public void onWaveFormDataCapture(android.media.audiofx.Visualizer visualizer, byte[] samples, int samplingRate) {
    }
}
