/*
 * Provides a local event bus for equalizer preset changes built on LocalBroadcastManager. Static
 * send methods broadcast an action, most with the preset id as a long extra, and register and
 * unregister attach a subclass instance using one shared filter of eight actions. onReceive maps
 * each action to a callback, resolving ids back to presets through the shared preset store first,
 * except for deletion, which passes the raw id. Subclasses must implement the delete and edit
 * callbacks; the others default to no-ops.
 */
package com.belberio.equalizerplus.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.support.v4.content.LocalBroadcastManager;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;

/*
 * Events are sent and received through local broadcasts.
 */
public abstract class PresetEventReceiver extends BroadcastReceiver {

    /**
     * These actions travel only through LocalBroadcastManager, so they stay inside this process.
     */
    private static final String ACTION_DELETED = "PresetEventReceiver.Action.ACTION_DELETED";
    private static final String ACTION_EDITED = "PresetEventReceiver.Action.ACTION_EDITED";
    private static final String ACTION_PRESET_SELECTED = "PresetEventReceiver.Action" +
            ".ACTION_PRESET_SELECTED";
    private static final String ACTION_SAVE_CANCELLED = "PresetEventReceiver.Action" +
            ".ACTION_SAVE_CANCELLED";
    private static final String ACTION_SAVE_COMPLETED = "PresetEventReceiver.Action" +
            ".ACTION_SAVE_COMPLETED";
    private static final String ACTION_SAVE_STARTED = "PresetEventReceiver.Action" +
            ".ACTION_SAVE_STARTED";
    private static final String ACTION_SELECTION_FINISHED = "PresetEventReceiver.Action.ACTION_SELECTION_FINISHED";
    private static final String ACTION_SELECTION_STARTED = "PresetEventReceiver.Action" +
            ".ACTION_SELECTION_STARTED";

    /**
     * Extra key for the preset id; onReceive reads it with -1 as the default when it is absent.
     */
    private static final String EXTRA_PRESET_ID = "PresetEventReceiver.Extra.EXTRA_PRESET_ID";

    /**
     * Shared by every registration; an action missing from this filter never reaches onReceive.
     */
    private static final IntentFilter actionFilter = new IntentFilter();

    static {
        // add all actions supported
        actionFilter.addAction(ACTION_SELECTION_FINISHED);
        actionFilter.addAction(ACTION_PRESET_SELECTED);

        actionFilter.addAction(ACTION_SELECTION_STARTED);
        actionFilter.addAction(ACTION_SAVE_STARTED);
        actionFilter.addAction(ACTION_SAVE_COMPLETED);
        actionFilter.addAction(ACTION_SAVE_CANCELLED);

        actionFilter.addAction(ACTION_DELETED);
        actionFilter.addAction(ACTION_EDITED);
    }

    /**
     * Register a broadcast receiver to observe action of selection, save and edition of
     * equalizer preset.
     *
     * @param receiver the receiver to register. Cannot be <code>null</code>.
     */
    public static void register(final PresetEventReceiver receiver) {
        // Uses the receiver's own application context, set in its constructor; a null receiver
        // fails here.
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(receiver.context);

        localBroadcastManager.registerReceiver(receiver, actionFilter);
    }

    public static void sendPresetDeleted(final Context context, final EqualizerPreset preset) {

        final Intent broadcast = new Intent(ACTION_DELETED);
        // Only the id is sent; each receiver decides what to do with it.
        broadcast.putExtra(EXTRA_PRESET_ID, preset.getId());

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(context);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    public static void sendPresetEdited(final Context context, final EqualizerPreset preset) {

        final Intent broadcast = new Intent(ACTION_EDITED);
        broadcast.putExtra(EXTRA_PRESET_ID, preset.getId());

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(context);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Send a preset selected event through local broadcast.
     *
     * @param context a valid context.
     * @param preset  the selected preset.
     */
    public static void sendPresetSelected(final Context context, final EqualizerPreset preset) {
        final Intent broadcast = new Intent(ACTION_PRESET_SELECTED);
        broadcast.putExtra(EXTRA_PRESET_ID, preset.getId());

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(context);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    public static void sendSaveCompleted(final Context context, final EqualizerPreset preset) {

        final Intent broadcast = new Intent(ACTION_SAVE_COMPLETED);
        broadcast.putExtra(EXTRA_PRESET_ID, preset.getId());

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(context);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Send a selection finished event through local broadcast.
     *
     * @param context a valid context.
     */
    public static void sendSelectionFinished(final Context context) {
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(context);
        // Carries no extra because this event refers to no preset.
        localBroadcastManager.sendBroadcast(new Intent(ACTION_SELECTION_FINISHED));
    }

    /**
     * Unregister the broadcast receiver.
     *
     * @param receiver the concerned receiver.
     * @see #register(PresetEventReceiver)
     */
    public static void unregister(final PresetEventReceiver receiver) {
        // Pass the same instance that was given to register, so it is removed from every action it
        // was registered for.
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(receiver.context);

        localBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Application context used by register and unregister and available to subclasses.
     */
    protected Context context;
    /**
     * Store used to resolve ids before callbacks run; subclasses can use it as well.
     */
    protected EqualizerManager presetStore;

    public PresetEventReceiver(final Context context) {
        this.context = context.getApplicationContext();
        this.presetStore = EqualizerManagerHolder.getInstance(context);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // A broadcast without an action makes this String switch throw a NullPointerException;
        // unknown actions throw IllegalArgumentException, although the filter only admits the
        // eight known ones.
        switch (action) {
            case ACTION_PRESET_SELECTED:
                // The preset is looked up when the event is delivered, so the callback sees the
                // store's state at that moment, not when the event was sent.
                final long idSelection = intent.getLongExtra(EXTRA_PRESET_ID, -1);
                onPresetSelected(presetStore.getPresetById(idSelection));
                break;
            case ACTION_SELECTION_STARTED:
                onSelectionStarted();
                break;
            case ACTION_SAVE_STARTED:
                onSaveStarted();
                break;
            case ACTION_SAVE_COMPLETED:
                final long idSaved = intent.getLongExtra(EXTRA_PRESET_ID, -1);
                onSaveCompleted(presetStore.getPresetById(idSaved));
                break;
            case ACTION_SAVE_CANCELLED:
                onSaveCancelled();
                break;
            case ACTION_SELECTION_FINISHED:
                onSelectionFinished();
                break;
            case ACTION_DELETED:
                final long idDeleted = intent.getLongExtra(EXTRA_PRESET_ID, -1);
                // Deletion skips the lookup and hands the raw id, or -1 when the extra is absent,
                // straight to the subclass.
                onPresetDeleted(idDeleted);
                break;
            case ACTION_EDITED:
                final long idEdited = intent.getLongExtra(EXTRA_PRESET_ID, -1);
                onPresetEdited(presetStore.getPresetById(idEdited));
                break;
            default:
                throw new IllegalArgumentException("Unsupported action found : " + action);
        }
    }

    /**
     * Receives the deleted id exactly as broadcast, or -1 when the extra is missing.
     */
    protected abstract void onPresetDeleted(final long idDeleted);

    /**
     * Receives the edited preset as the store returns it at delivery time.
     */
    protected abstract void onPresetEdited(final EqualizerPreset preset);

    /**
     * The remaining hooks do nothing by default; subclasses override only the events they need.
     */
    protected void onPresetSelected(final EqualizerPreset preset) {
        // no-op
    }

    protected void onSaveCancelled() {
        // no-op
    }

    protected void onSaveCompleted(final EqualizerPreset preset) {
        // no-op
    }

    protected void onSaveStarted() {
        // no-op
    }

    protected void onSelectionFinished() {
        // no-op
    }

    protected void onSelectionStarted() {
        // no-op
    }

}
