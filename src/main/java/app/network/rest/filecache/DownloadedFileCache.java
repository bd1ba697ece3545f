package app.network.rest.filecache;

import android.support.v4.util.LruCache;

import java.io.File;

/**
 * The files downloaded from a music server, by address, the most recently used kept.
 */
public class DownloadedFileCache extends LruCache<String, File> {

    /**
     * @param maxFiles number of files kept
     */
    public DownloadedFileCache(int maxFiles) {
        super(maxFiles);
    }
}
