package com.belberio.equalizerplus.util;

import android.content.Context;

import com.belberio.equalizerplusforandroidpro.R;

import app.cache.sync.PageCacheLoader;
import app.catalog.DeviceItem;
import app.model.App;
import app.model.AsyncResult;

/**
 * Names of the music sources as the screens show them: the local library, or the device whose
 * music server a network source reads.
 */
public final class MusicSourceNames {

    private MusicSourceNames() {
    }

    /**
     * @return the name of the source with this id; the unknown source's name when there is none
     */
    public static String getSourceName(Context context, int sourceId) {
        return resolveSourceName(context, App.getInstance().getMusicSource(sourceId));
    }

    public static String resolveSourceName(Context context, AsyncResult source) {
        if (source == null) {
            return context.getString(R.string.music_source_name_unknown);
        }
        if (source.getId() == 0) {
            return context.getString(R.string.music_source_name_local);
        }
        if (source instanceof PageCacheLoader) {
            DeviceItem device = ((PageCacheLoader) source).currentItem().getResultList().get(0);
            if (device != null && device.getName() != null) {
                return device.getName();
            }
        }
        return context.getString(R.string.music_source_name_other, source.getId());
    }
}
