/*
 * Relays media controls from this device to a peer node over the Wearable data layer and mirrors
 * the peer's playback state as a notification. The static sendPlayerCommand and selectPreset wrap
 * a request in a service intent, and onStartCommand routes it to the private senders, which
 * message peerId. peerId is set only after the client connects: onConnected and onConnectedNodes
 * query player_capability, and CapabilityListener passes the reply to updatePeerId. The
 * /playback-state data item drives the notification, which a change shows and a deletion
 * dismisses.
 */
package com.belberio.equalizerplus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.belberio.equalizerplus.notification.NotificationHelper;
import com.belberio.equalizerplusforandroidpro.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;

public class WearableService
        extends WearableListenerService
        implements GoogleApiClient.ConnectionCallbacks
{
    /**
     * Each action string is paired with one extra key. onStartCommand matches the action and reads
     * only that key.
     */
    private static final String ACTION_SEND_PLAYER_COMMAND =
            "WearableService.Action.ACTION_SEND_PLAYER_COMMAND";
    private static final String EXTRA_PLAYER_COMMAND =
            "WearableService.Extra.EXTRA_PLAYER_COMMAND";

    private static final String ACTION_SELECT_PRESET =
            "WearableService.Action.ACTION_SELECT_PRESET";
    private static final String EXTRA_PRESET_ID =
            "WearableService.Extra.EXTRA_PRESET_ID";


    /**
     * Only wraps the command in an intent and starts this service. The message itself is sent
     * later by the instance method of the same name. A null argument throws before any intent is
     * built.
     */
    public static void sendPlayerCommand(Context context, String command)
    {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (command == null) {
            throw new IllegalArgumentException("Command cannot be null");
        }
        Intent serviceIntent = new Intent(context, WearableService.class);
        serviceIntent.setAction(ACTION_SEND_PLAYER_COMMAND);
        serviceIntent.putExtra(EXTRA_PLAYER_COMMAND, command);

        context.startService(serviceIntent);
    }

    /**
     * Works like sendPlayerCommand but carries a long preset id. The id is not checked, and in
     * onStartCommand an id of 0 looks the same as a missing extra.
     */
    public static void selectPreset(Context context, long presetId)
    {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        Intent serviceIntent = new Intent(context, WearableService.class);
        serviceIntent.setAction(ACTION_SELECT_PRESET);
        serviceIntent.putExtra(EXTRA_PRESET_ID, presetId);

        context.startService(serviceIntent);
    }

    // -------------------------------------------------------------------------------------------
    //  CLASS IMPLEMENTATION
    // -------------------------------------------------------------------------------------------

    private Bitmap coverBitmap;

    /**
     * peerId stays null until a capability reply arrives. Each later successful reply replaces it,
     * and a reply listing no nodes sets it back to null.
     */
    private GoogleApiClient apiClient;
    private String peerId;


    @Override
    public void onCreate()
    {
        super.onCreate();

        // Decoded once per service instance. It serves as the notification cover whenever the data
        // item has no cover or its asset fails to load.
        coverBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_cover_track_medium);

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        // Until the onConnected callback runs requestPlayerCapability and a peer id comes back, both
        // send methods do nothing.
        apiClient.connect();
    }

    @Override
    public void onDestroy()
    {
        // The client is only disconnected when isConnected() or isConnecting() reports true. It is
        // cleared in either case.
        if (apiClient.isConnected() || apiClient.isConnecting()) {
            apiClient.disconnect();
        }
        apiClient = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The base result is returned unchanged. A null intent or an unknown action does nothing.
        int result = super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_SEND_PLAYER_COMMAND.equals(action)) {
                String command = intent.getStringExtra(EXTRA_PLAYER_COMMAND);
                sendPlayerCommand(command);
            }
            else if (ACTION_SELECT_PRESET.equals(action)) {
                // A missing extra gives 0, which is still sent as a preset id.
                long presetId = intent.getLongExtra(EXTRA_PRESET_ID, 0L);
                sendPresetSelection(presetId);
            }
        }
        return result;
    }

    /**
     * CapabilityListener calls this after a successful capability query.
     */
    void updatePeerId(CapabilityInfo result)
    {
        peerId = pickCapableNodeId(result.getNodes());
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Each connection, including one started again by onConnectedNodes, sends a fresh
        // capability query.
        requestPlayerCapability();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Nothing to do
    }

    /**
     * When the node list changes, the capability is queried again if isConnected() holds. If
     * neither isConnected() nor isConnecting() holds, a new connection is started instead.
     */
    @Override
    public void onConnectedNodes(List<Node> connectedNodes)
    {
        super.onConnectedNodes(connectedNodes);

        if (apiClient.isConnected()) {
            requestPlayerCapability();
        }
        else if (!apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents)
    {
        super.onDataChanged(dataEvents);

        for (DataEvent dataEvent : dataEvents) {
            DataItem dataItem = dataEvent.getDataItem();
            Uri uri = dataItem.getUri();
            DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
            // A change refreshes the notification and a deletion clears it. Any other event type is
            // ignored.
            switch (dataEvent.getType()) {
                case DataEvent.TYPE_CHANGED:
                    updateNowPlaying(uri, dataMap);
                    break;

                case DataEvent.TYPE_DELETED:
                    clearPlaybackState(uri);
                    break;
            }
        }
    }

    //region *** Now playing updates and notifications ***

    private void updateNowPlaying(Uri uri, DataMap dataMap)
    {
        String dataItemPath = uri.getPath();
        // Only the /playback-state item is handled, and any other path is ignored. Missing keys
        // read as null strings and as false for isPlaying.
        if ("/playback-state".equals(dataItemPath)) {
            String title = dataMap.getString("title");
            String artist = dataMap.getString("artist");
            String album = dataMap.getString("album");
            boolean isPlaying = dataMap.getBoolean("isPlaying");
            Asset coverAsset = dataMap.getAsset("cover");
            Bitmap cover = null;
            if (coverAsset != null) {
                // This call connects its own separate client and blocks for up to 30 seconds. It
                // returns null when the connection fails or the asset is unknown, and in that case
                // the bundled cover is shown.
                cover = AssetBitmapLoader.loadAssetBitmap(this, coverAsset);
            }

            NotificationHelper.showNotification(this, title, album, artist, isPlaying,
                    (cover != null) ? cover : coverBitmap);
        }
    }

    private void clearPlaybackState(Uri uri)
    {
        String dataItemPath = uri.getPath();
        if ("/playback-state".equals(dataItemPath)) {
            // The application object is cast to WearableApplication, so this service depends on
            // that application class.
            NotificationHelper.dismissNotification(this);
            WearableApplication app = (WearableApplication) getApplication();
            app.onPlaybackStateDeleted();
        }
    }

    //endregion

    //region *** Messages to the peer node ***

    private void sendPresetSelection(long presetId)
    {
        // Without a peer, the selection is dropped with no retry and no log.
        if (peerId != null) {
            // The message body is the buffer's whole 64-byte array: the preset id as eight
            // big-endian bytes followed by 56 zero bytes. For example, id 3 gives bytes 0 to 6 as
            // 0 and byte 7 as 3.
            ByteBuffer buffer = ByteBuffer.allocate(64);
            buffer.putLong(presetId);

            ResultCallback<MessageApi.SendMessageResult> resultCallback = new PresetSelectionListener(this, presetId);
            Wearable.MessageApi.sendMessage(apiClient, peerId, "/equalizer-presets-selection", buffer.array())
                    .setResultCallback(resultCallback);
        }
    }

    private void sendPlayerCommand(String command)
    {
        if ((command != null) && (peerId != null)) {
            // The command text is encoded with the platform default charset and sent as the raw
            // message body on /player-command.
            byte[] data = command.getBytes();

            ResultCallback<MessageApi.SendMessageResult> resultCallback = new PlayerCommandListener(this, command);
            Wearable.MessageApi.sendMessage(apiClient, peerId, "/player-command", data).setResultCallback(resultCallback);
        }
    }

    private void requestPlayerCapability()
    {
        ResultCallback<CapabilityApi.GetCapabilityResult> resultCallback =
                new CapabilityListener(this);

        // FILTER_REACHABLE limits the reply to reachable nodes that advertise player_capability.
        // The result arrives later, in CapabilityListener.
        Wearable.CapabilityApi.getCapability(apiClient, "player_capability", CapabilityApi.FILTER_REACHABLE)
                .setResultCallback(resultCallback);
    }

    //endregion

    private String pickCapableNodeId(Set<Node> nodes)
    {
        // Picks the first node whose isNearby() is true. If no node qualifies, the last node iterated is
        // kept. An empty set gives null. Which node counts as first or last depends on the set's
        // iteration order.
        String capableNodeId = null;
        for (Node curNode : nodes) {
            if (curNode.isNearby()) {
                capableNodeId = curNode.getId();
                break;
            }
            else {
                capableNodeId = curNode.getId();
            }
        }
        return capableNodeId;
    }
}
