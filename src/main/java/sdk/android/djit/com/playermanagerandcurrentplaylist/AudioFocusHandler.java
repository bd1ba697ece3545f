package sdk.android.djit.com.playermanagerandcurrentplaylist;

import android.media.AudioManager;

/**
 * Controls the audio focus of the device. In a scenario when the audio focus
 * is lost, playback is paused. When the focus is regained after a transient
 * loss, playback is resumed.
 */
public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    private PlayerManager mPlayer;
    private boolean mResumeAfterFocusGain = false;

    /**
     * Constructor.
     *
     * @param player The {@link PlayerManager} to submit
     *               audio focus to.
     */
    public AudioFocusHandler(PlayerManager player) {
        mPlayer = player;
    }

    /**
     * Handles audio focus changes of the Android audio system. If the focus is
     * lost, the media player is paused. When the focus is gained again after a
     * transient loss, playback is resumed.
     *
     * @param focusChange An opaque integer which describes the kind of focus
     *                    change which has occurred.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // A transient loss sets the resume flag only if something was playing.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mResumeAfterFocusGain = true;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // A permanent loss pauses and does not resume on the next gain.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mResumeAfterFocusGain = false;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && mResumeAfterFocusGain) {
            // startCurrentTrack resumes the current track; skipNext() would skip to the next one.
            mPlayer.startCurrentTrack();
            mResumeAfterFocusGain = false;
        } else {
            // Any other change, including a gain with nothing to resume, clears the flag.
            mResumeAfterFocusGain = false;
        }
    }
}
