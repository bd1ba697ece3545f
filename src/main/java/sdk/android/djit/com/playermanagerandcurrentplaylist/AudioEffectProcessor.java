package sdk.android.djit.com.playermanagerandcurrentplaylist;

import com.belberio.android.sdk.audioeffectlibrary.AudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link com.google.android.exoplayer2.audio.AudioProcessor} that applies Audio Effects using a {@link AudioEffect}.
 * <p>
 * The effects are applied buffer by buffer on the audio passing through the processor.
 */
class AudioEffectProcessor implements com.google.android.exoplayer2.audio.AudioProcessor, EqualizerControl {


    /**
     * The target frequencies of all the bands of the equalizer.
     */
    private static final float[] BAND_FREQUENCIES = {
            50f,
            150f,
            400f,
            1000f,
            2500f,
            6000f,
            12000f
    };
    private boolean ended;
    private int sampleRate;
    private int channelCount;

    private ByteBuffer inputBuffer = com.google.android.exoplayer2.audio.AudioProcessor.EMPTY_BUFFER;
    private ByteBuffer outputBuffer = com.google.android.exoplayer2.audio.AudioProcessor.EMPTY_BUFFER;

    private AudioEffect effect;

    private byte[] scratchBytes;

    /**
     * If and only if effect == null, indicates the pending state of effect.isBassBoostActive().
     */
    private boolean bassBoostPending = false;

    /**
     * If and only if effect == null, indicates the pending state of effect.getBassBoostLevel().
     * <p>
     * Default to -1. Never store a negative-but-matter value.
     */
    private float bassBoostLevel = -1f;

    /**
     * If and only if effect == null, store all the gains the effect should be initialized with.
     *
     * Used to set what the initial levels should be for the equalizers.
     * The keys are the indexes of the bands, and the values the gains.
     */
    private final Map<Short, Float> pendingGains = new HashMap<>();

    /**
     * All the gains set so far, so they can be applied again when the effect is recreated.
     */
    private final Map<Short, Float> bandGains = new HashMap<>();

    /**
     * Whether the channel must be equalized.
     */
    private boolean enabled;

    /**
     * Apply the current musical effects to the audio buffer.
     *
     * @param samples Unequalized audio.
     * @param length The buffer length.
     */
    private void processAudio(byte[] samples, int length) {
        // The field is read once into a local, so the null check and the call use the same effect.
        final AudioEffect ef = effect;
        if (ef != null) {
            // A quarter of the byte count is passed, for example 4096 bytes give 1024. The result
            // is narrowed to short, so it stays exact only up to 131071 bytes.
            ef.process(samples, (short) (length / 4));
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public com.google.android.exoplayer2.audio.AudioProcessor.AudioFormat configure(com.google.android.exoplayer2.audio.AudioProcessor.AudioFormat inputAudioOption) {

        // If a new format is used or no effect is created yet.
        if (sampleRate != inputAudioOption.sampleRate || channelCount != inputAudioOption.channelCount) {
            if (effect != null && sampleRate != inputAudioOption.sampleRate) {
                // Keep the current settings as pending, so a new effect is created with the new rate.
                bassBoostPending = effect.isBassBoostActive();
                bassBoostLevel = effect.getBassBoostLevel();
                pendingGains.putAll(bandGains);
                effect = null;
            }
            sampleRate = inputAudioOption.sampleRate;
            channelCount = inputAudioOption.channelCount;

            // Create a new Effect and apply our settings.
            if (effect == null) {
                // The effect is created again whenever the sample rate changes; a channel count
                // change alone keeps this effect.
                effect = new AudioEffect(sampleRate,
                                         8192,
                                         7,
                                         BAND_FREQUENCIES,
                                         -24f,
                                         18f,
                                         sampleRate,
                                         8192L);

                // Apply pending bass boost configuration, if any.
                if (bassBoostPending) {
                    // Only a pending true is applied, since the effect is created with bass boost
                    // inactive here.
                    effect.setBassBoostActive(true);
                    bassBoostPending = false;
                }

                // -1 marks "no pending level", so only a non-negative pending level reaches the
                // effect.
                if (bassBoostLevel >= 0) {
                    effect.setBassBoostLevel(bassBoostLevel);
                    bassBoostLevel = -1f;
                }

                // Apply pending EQ configuration, if any.
                if (!pendingGains.isEmpty()) {
                    for (Short band : pendingGains.keySet()) {
                        effect.setEqGain(band, pendingGains.get(band));
                    }

                    // Pending values are cleared once applied; from now on setters write to the
                    // effect directly.
                    pendingGains.clear();
                }
            }
        }

        // The format is passed through unchanged, so the output format equals the input format.
        return inputAudioOption;
    }

    @Override
    public void queueEndOfStream() {
        ended = true;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        if (!enabled) { // If disabled, leave the buffer as is.
            // When disabled, the incoming buffer is handed on as is, without copying.
            this.outputBuffer = inputBuffer;
            return;
        }

        if (inputBuffer.hasRemaining()) {
            int remaining = inputBuffer.remaining();

            // Ensures scratch bytes is allocated once, and only again if it is too small.
            if (scratchBytes == null || scratchBytes.length < remaining) {
                // The scratch array only grows; a smaller buffer reuses the larger array.
                scratchBytes = new byte[remaining];
            }

            inputBuffer.get(scratchBytes, /* offset = */ 0, remaining);

            // Equalize the scratch bytes.
            processAudio(scratchBytes, remaining);

            // Ensure the inputBuffer is of the correct size and enough to hold the input.
            if (this.inputBuffer.capacity() < 2 * remaining) {
                // The direct buffer is reallocated only when its capacity is below twice the input
                // size, for example 2048 bytes for 1024 input bytes; otherwise it is cleared and
                // reused.
                this.inputBuffer = ByteBuffer.allocateDirect(2 * remaining).order(ByteOrder.nativeOrder());
            } else {
                this.inputBuffer.clear();
            }

            this.inputBuffer.put(scratchBytes);
            // Position 0 and limit remaining expose exactly the processed bytes to the reader.
            this.inputBuffer.position(0);
            this.inputBuffer.limit(remaining);

            this.outputBuffer = this.inputBuffer;
        }
    }

    @Override
    public ByteBuffer getOutput() {
        ByteBuffer result = outputBuffer;
        // Each output buffer is returned only once; the next call gets the empty buffer until new
        // input arrives.
        outputBuffer = com.google.android.exoplayer2.audio.AudioProcessor.EMPTY_BUFFER;
        return result;
    }

    @Override
    public void reset() {
        outputBuffer = com.google.android.exoplayer2.audio.AudioProcessor.EMPTY_BUFFER;
        ended = false;
    }

    @Override
    public void flush() {
        outputBuffer = com.google.android.exoplayer2.audio.AudioProcessor.EMPTY_BUFFER;
        ended = false;
    }

    @Override
    public boolean isEnded() {
        return ended;
    }


    @Override
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    @Override
    public boolean isEnabled() {
        return effect != null && effect.isBassBoostActive();
    }

    @Override
    public void setBassBoostEnabled(boolean isActive) {
        if (effect != null) {
            effect.setBassBoostActive(isActive);
        } else { // Effect not created yet, storing it.
            bassBoostPending = isActive;
        }
    }

    @Override
    public float getPreamp() {
        final AudioEffect ef = effect;
        if (ef == null) {
            return 0f;
        }
        // Dividing by 0.7 undoes the scaling in setBassBoostLevel: a preamp of 1.0 is stored as
        // 0.7 and read back as 1.0.
        return ef.getBassBoostLevel() / 0.7f;
    }

    @Override
    public void setPreamp(float preamp) {
        // For example, a preamp of 2.0 becomes a level of 1.4 on the effect.
        float level = preamp * 0.7f;
        if (effect != null) {
            effect.setBassBoostLevel(level);
        } else { // Effect not created yet, storing it.
            bassBoostLevel = level;
        }
    }

    @Override
    public void setBandLevel(short band, float level) {
        bandGains.put(band, level);
        if (effect != null) {
            effect.setEqGain(band, level);
        } else { // Effect not created yet, store it in pending gains.
            // A later call for the same band replaces the pending gain, so only the last value per
            // band is applied.
            pendingGains.put(band, level);
        }
    }
}
