/*
 * Holds the five wave visualizers, tracks which one is shown and stores that choice in the default
 * shared preferences. createVisualizers builds the list and restores the saved index.
 * initializeVisualizers then drops those that fail, reselects the current one and reports the new
 * count to listeners. next and previous step through the survivors with wraparound and save each
 * new index.
 */
package app.visualizer.waves;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class VisualizerManager
{

    private List<AbstractVisualizer> visualizers = null;

    /**
     * Per manager. It shrinks as visualizers are dropped and is the bound
     * that next and previous wrap at.
     */
    private int visualizerCount = 5;
    private int currentIndex = 0;
    private AbstractVisualizer current = null;

    private boolean initialized = false;

    private List<VisualizerCountListener> listeners = new ArrayList<VisualizerCountListener>();

    public static int getSavedIndex(Context context)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no index has been saved yet.
        return prefs.getInt("CurrentVisualizerIndex", 0);
    }

    public static void saveIndex(Context context, int index)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("CurrentVisualizerIndex", index);
        // commit writes synchronously, so the index is stored before next or previous returns.
        edit.commit();
    }

    public VisualizerManager()
    {
        this.visualizers = new ArrayList<AbstractVisualizer>(this.visualizerCount);
    }

    public void createVisualizers(Context context)
    {
        int color = 0xFFFF443A;

        this.visualizers.add(new WaveVisualizerPrimary(context, color));
        this.visualizers.add(new WaveVisualizerSecondary(context, color));

        this.visualizers.add(new WaveVisualizerTertiary(context, color));
        this.visualizers.add(new WaveVisualizerAlternate(context, 0xFFFFFF00));
        this.visualizers.add(new WaveVisualizerQuaternary(context, color));

        // Runs before initializeVisualizers. If entries are dropped later, initializeVisualizers
        // selects again from the remaining entries.
        restoreSelection(context);
    }

    public AbstractVisualizer getCurrent()
    {
        return this.current;
    }

    public int getCount()
    {
        return visualizerCount;
    }

    /**
     * Walks backwards so that removing an entry never shifts the entries still to be visited. Each
     * visualizer's initialize runs here, and the initialized flag is set even if every one fails.
     */
    public int initializeVisualizers(Context context, int width, int height)
    {
        this.initialized = true;

        // Drop every visualizer that fails to initialize.
        for (int i = this.visualizers.size() - 1; i >= 0; --i)
        {
            final AbstractVisualizer visualizer = this.visualizers.get(i);
            final boolean ready = visualizer.initialize(context, width, height);

            if (!ready)
            {
                this.visualizers.remove(visualizer);
                --visualizerCount;
            }
        }

        if (visualizerCount > 0)
        {
            // If the chosen visualizer survived, its new position is used. Otherwise the old index
            // is clamped, so index 4 with two survivors becomes 1.
            final int kept = this.visualizers.indexOf(this.current);
            this.currentIndex = (kept >= 0) ? kept : Math.min(this.currentIndex, visualizerCount - 1);
            this.current = this.visualizers.get(this.currentIndex);
        }

        for (VisualizerCountListener l : this.listeners)
        {
            l.onCountChanged(visualizerCount);
        }

        return visualizerCount;
    }

    /**
     * Wraps past the end to 0: with three visualizers, index 2 becomes 0.
     */
    public void next(Context context)
    {
        if (visualizerCount > 0)
        {
            ++this.currentIndex;

            if (this.currentIndex >= visualizerCount)
            {
                this.currentIndex = 0;
            }

            saveIndex(context, this.currentIndex);
            this.current = this.visualizers.get(this.currentIndex);
        }
    }

    /**
     * Wraps below 0 to the last entry: with three visualizers, index 0 becomes 2.
     */
    public void previous(Context context)
    {
        if (visualizerCount > 0)
        {
            --this.currentIndex;

            if (this.currentIndex < 0)
            {
                this.currentIndex = visualizerCount - 1;
            }

            saveIndex(context, this.currentIndex);
            this.current = this.visualizers.get(this.currentIndex);
        }
    }

    public void addListener(VisualizerCountListener listener)
    {
        this.listeners.add(listener);
    }
    public void removeListener(VisualizerCountListener listener)
    {
        this.listeners.remove(listener);
    }


    /**
     * Clamps the saved index to the last entry. A saved 4 stays 4 with five entries but becomes 2
     * with three.
     */
    public void restoreSelection(Context context)
    {
        this.currentIndex = Math.min(VisualizerManager.getSavedIndex(context), visualizerCount - 1);
        this.current = this.visualizers.get(this.currentIndex);
    }

    /**
     * Resizes every remaining visualizer, not only the current one, so a later switch shows one
     * already sized to the surface.
     */
    public void resize(int width, int height)
    {
        for (final AbstractVisualizer visualizer : this.visualizers)
        {
            visualizer.resize(width, height);
        }
    }

    public boolean isInitialized()
    {
        return this.initialized;
    }

    public interface VisualizerCountListener
    {
        void onCountChanged(int newCount);
    }

}
