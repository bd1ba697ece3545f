package com.belberio.equalizerplus.lockscreen;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock screen's remote control: playback state, transport buttons and metadata of the music.
 * Wraps a RemoteControlClient.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {

    private RemoteControlClient remoteControlClient;

    /**
     * @param pendingIntent broadcast sent when a button of the remote control is pressed
     */
    public RemoteControlClientCompat(PendingIntent pendingIntent) {
        remoteControlClient = new RemoteControlClient(pendingIntent);
    }

    /**
     * @param state one of RemoteControlClient.PLAYSTATE_*
     */
    public void setPlaybackState(int state) {
        remoteControlClient.setPlaybackState(state);
    }

    /**
     * @param transportControlFlags RemoteControlClient.FLAG_KEY_MEDIA_* of the buttons shown
     */
    public void setTransportControlFlags(int transportControlFlags) {
        remoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    /**
     * Starts an edition of the metadata, sent by apply.
     *
     * @param startEmpty true to clear the previous metadata
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(remoteControlClient.editMetadata(startEmpty));
    }

    /**
     * The wrapped client, for the AudioManager registration.
     */
    RemoteControlClient getActualRemoteControlClient() {
        return remoteControlClient;
    }

    /**
     * Edition of the metadata shown on the lock screen.
     */
    public class MetadataEditorCompat {

        private RemoteControlClient.MetadataEditor metadataEditor;

        private MetadataEditorCompat(RemoteControlClient.MetadataEditor metadataEditor) {
            this.metadataEditor = metadataEditor;
        }

        /**
         * @param key MediaMetadataRetriever.METADATA_KEY_* of a text
         */
        public MetadataEditorCompat putString(int key, String value) {
            metadataEditor.putString(key, value);
            return this;
        }

        /**
         * @param key MediaMetadataRetriever.METADATA_KEY_* of a number
         */
        public MetadataEditorCompat putLong(int key, long value) {
            metadataEditor.putLong(key, value);
            return this;
        }

        /**
         * @param key RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK
         */
        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            metadataEditor.putBitmap(key, bitmap);
            return this;
        }

        /**
         * Sends the edited metadata to the remote control.
         */
        public void apply() {
            metadataEditor.apply();
        }
    }
}
