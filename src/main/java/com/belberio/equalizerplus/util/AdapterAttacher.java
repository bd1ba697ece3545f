package com.belberio.equalizerplus.util;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Binds a list adapter to its list view for the life of a screen: the screen refreshes the rows
 * when it resumes and releases the adapter when its view goes away.
 */
public final class AdapterAttacher {

    private final ListView listView;

    private final ListAdapter adapter;

    private AdapterAttacher(ListView listView, ListAdapter adapter) {
        this.listView = listView;
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * Set the adapter on the list view.
     *
     * @param activity The activity hosting the list.
     * @param listView The list view.
     * @param adapter The adapter to show.
     * @return The binding, to refresh and release with the screen.
     */
    public static AdapterAttacher attachAdapter(Activity activity, ListView listView, ListAdapter adapter) {
        return new AdapterAttacher(listView, adapter);
    }

    /** Same as {@link #attachAdapter}. */
    public static AdapterAttacher bindAdapter(Activity activity, ListView listView, ListAdapter adapter) {
        return attachAdapter(activity, listView, adapter);
    }

    /** Same as {@link #attachAdapter}. */
    public static AdapterAttacher installAdapter(Activity activity, ListView listView, ListAdapter adapter) {
        return attachAdapter(activity, listView, adapter);
    }

    /** Same as {@link #attachAdapter}. */
    public static AdapterAttacher applyAdapter(Activity activity, ListView listView, ListAdapter adapter) {
        return attachAdapter(activity, listView, adapter);
    }

    /** Same as {@link #attachAdapter}. */
    public static AdapterAttacher connectAdapter(Activity activity, ListView listView, ListAdapter adapter) {
        return attachAdapter(activity, listView, adapter);
    }

    /** Same as {@link #attachAdapter}. */
    public static AdapterAttacher setUpAdapter(Activity activity, ListView listView, ListAdapter adapter) {
        return attachAdapter(activity, listView, adapter);
    }

    /**
     * Redraw the rows, when the screen resumes.
     */
    public void refresh() {
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * Detach the adapter from the list view, when the screen's view goes away.
     */
    public void release() {
        listView.setAdapter(null);
    }

    /** Called when the screen resumes: same as {@link #refresh()}. */
    public void onStart() {
        refresh();
    }

    /** Called when the screen's view goes away: same as {@link #release()}. */
    public void onStop() {
        release();
    }
}
