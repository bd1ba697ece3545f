/*
 * Sets a fixed on/off state for nine source ids once, in the constructor, and answers lookups for
 * them. Only ids 0 and 100 start enabled.
 */
package app.source;

import android.content.Context;
import android.util.SparseArray;

import app.cache.sync.NetworkPreferences;

public class SourceToggles {

    /**
     * Enabled state for each known source id.
     */
    private final SparseArray<Boolean> sourceEnabled = new SparseArray<>();

    public SourceToggles(Context context) {
        sourceEnabled.put(0, true);
        sourceEnabled.put(2, false);
        sourceEnabled.put(8, false);
        sourceEnabled.put(7, false);
        sourceEnabled.put(100, true);
        sourceEnabled.put(1, false);
        sourceEnabled.put(6, false);
        sourceEnabled.put(3, false);
        sourceEnabled.put(5, false);

        // network preferences follow the state of source 100
        NetworkPreferences pref = new NetworkPreferences.Builder().setContext(context).build();
        // get(100) is unboxed to a boolean here. It cannot be null because it is put just above.
        pref.setAvailable(sourceEnabled.get(100));
    }

    public boolean isSourceEnabled(int sourceId) {
        Boolean enabled = sourceEnabled.get(sourceId);
        // An id not in the map throws instead of defaulting to false, so callers must pass one of
        // the nine registered ids.
        if (enabled == null) {
            throw  new IllegalArgumentException("This source doesn't exist sourceId == " + sourceId);
        }
        return enabled;
    }
}
