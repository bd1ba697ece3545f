/*
 * Stand-in for ExoPlayer 2 (not served here): the part the player SDK uses, playing through
 * android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface AudioProcessor {

    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    /**
     * Unlike ExoPlayer's AudioProcessor.AudioFormat, this stub's class has no bytesPerFrame field
     * and no NOT_SET constant.
     */
    final class AudioFormat {

        public final int sampleRate;
        public final int channelCount;
        public final int encoding;

        public AudioFormat(int sampleRate, int channelCount, int encoding) {
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.encoding = encoding;
        }
    }

    AudioFormat configure(AudioFormat inputAudioFormat);

    boolean isActive();

    void queueInput(ByteBuffer buffer);

    void queueEndOfStream();

    ByteBuffer getOutput();

    boolean isEnded();

    void flush();

    void reset();
}
