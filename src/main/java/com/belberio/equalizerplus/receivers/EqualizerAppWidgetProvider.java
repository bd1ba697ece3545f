/*
 * Drives a home-screen widget that lists equalizer presets and lets a tap switch the selected one.
 * onUpdate binds each widget's list to EqualizerAppWidgetService, whose EqualizerViewsFactory
 * reads the presets and the current selection from the shared preset store and builds one row per
 * preset, with a separate layout for the selected row. Each row's fill-in intent carries the
 * preset id and is merged into a broadcast template, so a tap comes back to onReceive as
 * ACTION_SET_PRESET, where applySelectedPreset looks the preset up and selects it.
 * notifyListDataChanged makes every placed widget reload its rows through the factory's
 * onDataSetChanged.
 */
package com.belberio.equalizerplus.receivers;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.List;

@SuppressLint("NewApi")
public class EqualizerAppWidgetProvider extends AppWidgetProvider {

    /**
     * Supplies the row factory for the widget's list view; the incoming intent is ignored, so
     * every widget shows the same preset list.
     */
    public static class EqualizerAppWidgetService extends RemoteViewsService {

        @Override
        public RemoteViewsFactory onGetViewFactory(final Intent intent) {
            return new EqualizerViewsFactory(this);
        }

    }

    public static class EqualizerViewsFactory implements RemoteViewsService.RemoteViewsFactory {

        /**
         * Application context, so the factory does not keep the service instance alive through
         * this reference.
         */
        private Context                context;
        private EqualizerManager presetStore;
        /**
         * Snapshot of the store's selection, refreshed together with presets; when null, no row
         * gets the selected layout.
         */
        private EqualizerPreset selectedPreset;
        /**
         * Cached list read by getCount, getViewAt and getItemId; it stays null until onCreate
         * runs.
         */
        private List<EqualizerPreset> presets;

        public EqualizerViewsFactory(final Context context) {
            if (context == null) throw new IllegalArgumentException("Context can't be null.");
            this.context = context.getApplicationContext();
        }

        @Override
        public void onCreate() {
            // The store is fetched once here and reused by onDataSetChanged, so onCreate has to
            // run before any reload.
            presetStore = EqualizerManagerHolder.getInstance(context);
            selectedPreset = presetStore.getSelectedPreset();
            presets = presetStore.getPresets();
        }

        @Override
        public void onDataSetChanged() {
            // Runs after notifyListDataChanged; both values are reread together so the highlight
            // always matches the list being shown.
            selectedPreset = presetStore.getSelectedPreset();
            presets = presetStore.getPresets();
        }

        @Override
        public void onDestroy() {
            //no-op
        }

        @Override
        public int getCount() {
            return presets.size();
        }

        @Override
        public RemoteViews getViewAt(final int position) {
            // position ranges from 0 to getCount() - 1 over the cached list.
            final EqualizerPreset preset = presets.get(position);

            RemoteViews remoteViews;
            // Rows are matched by id, not by reference, because the selection and the list come
            // from separate store calls. Example: with presets of ids 1, 2 and 3 and a selection
            // with id 2, only position 1 gets the selected layout.
            if (selectedPreset != null && preset.getId() == selectedPreset.getId()) {
                remoteViews = new RemoteViews(context.getPackageName(),
                                              R.layout.appwidget_equalizer_row_selected);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_equalizer_row);
            }

            // label
            remoteViews.setTextViewText(R.id.appwidget_equalizer_row_label, preset.getName());
            // fill in intent
            final Bundle extras = new Bundle();
            // Only the id travels with the click; applySelectedPreset resolves it against the
            // store when the tap arrives.
            extras.putLong(EXTRA_PRESET_ID, preset.getId());

            final Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            // The fill-in intent is merged into the template set in onUpdate, so the tap becomes
            // an ACTION_SET_PRESET broadcast carrying this id.
            remoteViews.setOnClickFillInIntent(R.id.appwidget_equalizer_row_label, fillInIntent);

            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        /**
         * Must equal the number of distinct layouts returned by getViewAt, or the host cannot
         * recycle rows of both kinds.
         */
        @Override
        public int getViewTypeCount() {
            // normal and selected rows
            return 2;
        }

        @Override
        public long getItemId(final int position) {
            // The preset id doubles as the item id, which keeps ids stable across reloads as
            // hasStableIds declares.
            return presets.get(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }


    /**
     * Action of the click template; onReceive routes broadcasts with it to applySelectedPreset.
     */
    private static final String ACTION_SET_PRESET = "EqualizerAppWidgetProvider.Action" +
            ".ACTION_SET_PRESET";
    /**
     * Extra key for the tapped preset id, written in getViewAt and read in applySelectedPreset.
     */
    private static final String EXTRA_PRESET_ID = "EqualizerAppWidgetProvider.Extra" +
            ".EXTRA_PRESET_ID";

    /**
     * Notify to all {@link EqualizerAppWidgetProvider} instances that data set changed.
     *
     * @param context a valid context. Can't be null.
     */
    public static void notifyListDataChanged(final Context context) {
        if (context == null) throw new IllegalArgumentException("Context can't be null");
        // Below Honeycomb nothing happens, so older widgets are not refreshed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

            final ComponentName componentName = new ComponentName(context.getPackageName(),
                                                                  EqualizerAppWidgetProvider.class
                                                                          .getName());
            // Collects every placed instance of this provider so that all their lists reload at
            // once.
            final int[] widgetIds = widgetManager.getAppWidgetIds(componentName);

            widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.appwidget_equalizer_list_view);
        }

        // nothing for older version yet
    }

    /**
     * Only the custom action is handled here; every other action, including the framework update
     * broadcast, goes to the base class, which dispatches it to onUpdate.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (ACTION_SET_PRESET.equals(action)) {
            applySelectedPreset(context, intent);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int ii = 0; ii < appWidgetIds.length; ii++) {

            // build the intent for the service that provided the views
            final Intent intent = new Intent(context, EqualizerAppWidgetService.class);
            // Each widget id gets its own service intent.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[ii]);
            // Encoding the intent into its own data URI makes the intents for different widget ids
            // differ under Intent.filterEquals, so each widget is bound separately instead of all
            // sharing one adapter intent.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // inflate the view
            final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_equalizer);

            // link the service to the list
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // local
                rv.setRemoteAdapter(R.id.appwidget_equalizer_list_view, intent);

            } else {
                // compatibility
                //noinspection deprecation
                rv.setRemoteAdapter(appWidgetIds[ii], R.id.appwidget_equalizer_list_view, intent);
            }

            // template of click events
            final Intent setPresetIntent = new Intent(context, EqualizerAppWidgetProvider.class);
            // Every row click reuses this action; the row's fill-in intent only adds the preset
            // id.
            setPresetIntent.setAction(ACTION_SET_PRESET);
            // Request code 0 with FLAG_UPDATE_CURRENT yields one shared pending intent for all
            // widgets, which is why the id must come from the fill-in intent.
            final PendingIntent presetPendingIntent = PendingIntent.getBroadcast(context, 0,
                                                                                setPresetIntent,
                                                                                PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.appwidget_equalizer_list_view, presetPendingIntent);

            // banner item
            final Intent homeIntent = new Intent().setClassName(context, "com.belberio.equalizerplus.activities.HomeActivity");
            // The banner opens HomeActivity, named by class string.
            final PendingIntent homePendingIntent = PendingIntent
                    .getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.appwidget_equalizer_banner, homePendingIntent);

            // update widget data
            appWidgetManager.updateAppWidget(appWidgetIds[ii], rv);
        }
    }

    /**
     * A missing extra reads as -1. When the store returns no preset for the id, nothing changes.
     */
    private void applySelectedPreset(final Context context, final Intent intent) {
        final long presetId = intent.getLongExtra(EXTRA_PRESET_ID, -1);

        final EqualizerManager presetStore = EqualizerManagerHolder.getInstance(context);
        final EqualizerPreset preset = presetStore.getPresetById(presetId);
        final EqualizerPreset defaultPreset = presetStore.getSelectedPreset();

        // Skips selectPreset when the tapped preset is already selected; for example, tapping id 2
        // while preset 2 is selected leaves the store alone.
        if (preset != null && preset.getId() != defaultPreset.getId()) {
            presetStore.selectPreset(preset);
        }
    }

}
