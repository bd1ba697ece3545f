/*
 * Picks a cover URL for a media item through one process-wide instance, which the static methods
 * reach after getInstance has created it; before that they warn and do nothing. For the data types
 * it handles, the lookup tries an injected CoverProvider, then RenranixDrawer.peek on the item's
 * RenranixQuery, then the item's own art URL. Queries are reused from a 100-entry LRU cache. A
 * query id not yet in checkedKeys gets one check: its local URL is probed on a four-thread pool,
 * and the query goes to RenranixDrawer.find when there is no URL or nothing opens at it.
 */
package app.cache;

import android.support.v4.util.LruCache;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.model.MediaItem;
import app.log.Logger;
import app.renranix.drawer.RenranixDrawer;
import app.renranix.drawer.RenranixQuery;
import app.util.Preconditions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class CoverCache {

    private static CoverCache instance;

    private final Executor executor;
    private final ContentResolver resolver;
    private final LruCache<MediaItem, RenranixQuery> cache;
    /**
     * Ids already probed or passed to find; synchronized because pool threads add to it.
     */
    private final List<String> checkedKeys;
    private final CoverProvider coverProvider;
    /**
     * When true, pickCover skips the lookup chain and returns the item's own art URL.
     */
    private boolean useOnlyLocalCover;

    @SuppressLint("InlinedApi")
    private CoverCache(Context context, CoverProvider provider) {
        Preconditions.checkNotNull(context);
        RenranixDrawer.init(context);
        resolver = context.getApplicationContext().getContentResolver();
        executor = Executors.newFixedThreadPool(4);
        checkedKeys = Collections.synchronizedList(new ArrayList<String>());
        cache = new LruCache<>(100);
        useOnlyLocalCover = false;
        coverProvider = provider;
    }

    /**
     * Returns null with a warning until getInstance has run; otherwise delegates to pickCover.
     */
    public static String getCover(MediaItem mediaItem) {
        if (instance == null) {
            Logger.warn("RenranixWrapper", "get but not initialized");
            return null;
        }
        return instance.pickCover(mediaItem);
    }

    @SuppressLint("InlinedApi")
    public static CoverCache getInstance(Context context, CoverProvider provider) {
        if (instance == null) {
            synchronized (CoverCache.class) {
                instance = new CoverCache(context, provider);
            }
        }
        return instance;
    }

    public static void setUseOnlyLocalCover(boolean useOnlyLocalCover) {
        if (instance == null) {
            Logger.warn("RenranixWrapper", "setUseOnlyLocalCover but not initialized");
            return;
        }
        instance.useOnlyLocalCover = useOnlyLocalCover;
    }

    public static void setUserAgent(String userAgent) {
        RenranixDrawer.setUserAgent(userAgent);
    }

    /**
     * Returns the provider's URL, else a URL RenranixDrawer already holds, else the item's local
     * art URL, which may be null. Ids already in checkedKeys skip both the probe and find.
     */
    private String resolveCover(final MediaItem item) {
        if (coverProvider != null) {
            String url = coverProvider.provide(item);
            if (url != null) {
                return url;
            }
        }
        final RenranixQuery entry = entryFor(item);
        String url = RenranixDrawer.peek(entry);
        if (url != null) {
            Logger.debug("RenranixWrapper", "peek " + url);
            return url;
        }
        url = item.getArtUrl(-1, -1);
        // With no local URL, find runs at once on this thread; with one, the URI is opened on the
        // pool and find runs only if no file is found there.
        if (!checkedKeys.contains(entry.getId())) {
            if (url == null) {
                Logger.debug("RenranixWrapper", "cover null, nothing to check. Try to find something.");
                RenranixDrawer.find(entry);
                checkedKeys.add(entry.getId());
            } else {
                final String cover = url;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("RenranixWrapper", "resolve cover: " + cover);
                        try {
                            // Try to make contact with it.
                            ParcelFileDescriptor pfd = resolver.openFileDescriptor(Uri.parse(cover), "r");
                            // Closing right away is enough, since opening only tests that
                            // something exists at the URI.
                            if (pfd != null) {
                                try {
                                    pfd.close();
                                } catch (IOException ignored) {
                                }
                            }
                        } catch (FileNotFoundException e) {
                            Logger.warn("RenranixWrapper", "Nothing found at " + cover);
                            // If file does not exist tries to find a cover with its entry.
                            RenranixDrawer.find(entry);
                        } catch (NullPointerException e) {
                            // These failures are only logged, without calling find, so the item
                            // keeps its local URL.
                            Logger.warnWithThrowable("RenranixWrapper", "NPE during openFileDescriptor" + cover, e);
                        } catch (SQLiteDiskIOException e) {
                            Logger.warnWithThrowable("RenranixWrapper", "SQLiteDiskIOException during openFileDescriptor" + cover, e);
                        } catch (SecurityException e) {
                            Logger.warnWithThrowable("RenranixWrapper", "SecurityException during openFileDescriptor" + cover, e);
                        } finally {
                            // Recorded in finally whatever happened, so a failed probe is not
                            // repeated on later calls.
                            checkedKeys.add(entry.getId());
                        }
                    }
                });
            }
        }
        // The local URL returns before the probe finishes, so this call never reflects the probe's
        // outcome.
        return url;
    }

    private String pickCover(MediaItem mediaItem) {
        switch (mediaItem.getDataType()) {
            case 100:
            case 101:
            case 102:
                // Only data types 100, 101 and 102 use the lookup chain; any other type gets its
                // local art URL and no query is built.
                return useOnlyLocalCover ? mediaItem.getArtUrl(-1, -1) : resolveCover(mediaItem);
            default:
                return mediaItem.getArtUrl(-1, -1);
        }
    }

    /**
     * Returns the cached query for this item, or builds one with CoverEntry.of and stores it; of
     * throws IllegalArgumentException for items that are not songs, albums or artists.
     */
    private RenranixQuery entryFor(MediaItem mediaItem) {
        RenranixQuery entry = cache.get(mediaItem);
        if (entry != null) {
            return entry;
        }
        entry = CoverEntry.of(mediaItem);
        cache.put(mediaItem, entry);
        return entry;
    }

    public interface CoverProvider {
        String provide(MediaItem item);
    }

}
