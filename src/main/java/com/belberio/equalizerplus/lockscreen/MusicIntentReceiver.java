package com.belberio.equalizerplus.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.utils.LogUtils;

/**
 * Receiver of the media buttons (headset, lock screen) registered by RemoteControl, and of the
 * audio becoming noisy (headset unplugged): they act on the player.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "MusicIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a player there is nothing to act on; don't build one from here
        if (!PlayerManager.hasInstance()) {
            return;
        }
        PlayerManager playerManager = PlayerManager.getInstance();

        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Headphones unplugged: don't go on playing out loud
            if (playerManager.isPlaying()) {
                playerManager.pause();
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A press sends a down then an up event: act once, on the down
            if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            LogUtils.logInfo(TAG, "media button : " + keyEvent.getKeyCode());

            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (playerManager.isPlaying()) {
                        playerManager.pause();
                    } else {
                        playerManager.play();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    playerManager.play();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    playerManager.pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    playerManager.next(0);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    playerManager.previous(0);
                    break;
                default:
                    break;
            }
        }
    }
}
