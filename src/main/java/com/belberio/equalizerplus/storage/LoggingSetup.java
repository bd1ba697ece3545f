/*
 * Sets up logging and cover lookup, but only when storage permission is granted. It installs a
 * logger that also sends errors to Firebase Crashlytics, and gives CoverCache a provider that
 * returns a bundled default cover for songs, albums and artists tied to the records folder.
 * Without the permission, neither the logger nor the cover cache is configured.
 */
package com.belberio.equalizerplus.storage;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import app.cache.CoverCache;
import app.cache.CoverCache.CoverProvider;
import app.library.item.AlbumItem;
import app.library.item.ArtistItem;
import app.library.item.SongItem;
import app.log.Logger;
import app.model.MediaItem;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.util.PresetPreferences;

public final class LoggingSetup {

    private static boolean hasStoragePermission(Context context) {
        // From API 16 on, both read and write external storage permissions must be granted, while
        // older releases check only write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static void initLogging(final Context context) {
        if (hasStoragePermission(context)) {
            // Builds an android.resource URI for the bundled default_cover drawable from the
            // package name and the drawable's resource id.
            final String coverUri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.drawable.default_cover;
            final boolean useOnlyLocalCover = PresetPreferences.isOnlyLocalCoverUsed(context);

            Logger.install(new CrashlyticsLogger());
            // The level is set to 3, the same threshold that CrashlyticsLogger compares its level
            // against.
            Logger.setLevel(3);

            CoverCache.getInstance(context, new CoverProvider() {
                // Bundled cover for media from the records folder, null otherwise
                @Override
                public String provide(MediaItem mediaItem) {
                    if (mediaItem instanceof SongItem) {
                        // Lower-casing the URL makes the folder match ignore case, so any
                        // capitalization of the records folder in the path returns the bundled
                        // cover.
                        if (((SongItem) mediaItem).getMusicUrl().toLowerCase().contains("/music/edjingrecords/")) {
                            return coverUri;
                        }
                    } else if (mediaItem instanceof AlbumItem) {
                        AlbumItem item = (AlbumItem) mediaItem;
                        // An album matches when either its album name or its artist name contains
                        // the records name, in any letter case.
                        if (item.getAlbumName().toLowerCase().contains("edjingrecords") || item.getArtistName().toLowerCase().contains("edjingrecords")) {
                            return coverUri;
                        }
                    } else if (mediaItem instanceof ArtistItem) {
                        ArtistItem item = (ArtistItem) mediaItem;
                        if (item.getArtistName().toLowerCase().contains("edjingrecords")) {
                            return coverUri;
                        }
                    }
                    return null;
                }
            });

            // Sets a fixed user-agent string on CoverCache.
            CoverCache.setUserAgent("com.belberio.equalizerplusforandroidpro/v60022200 (developer@mail.example)");
            // The stored preference decides whether only local covers are used.
            CoverCache.setUseOnlyLocalCover(useOnlyLocalCover);
        }
    }

    private static class CrashlyticsLogger extends Logger {
        @Override
        protected void printError(String locationTag, String message, Throwable cause) {
            // Keeps the base logging output and also records the cause with Crashlytics when the
            // level is at most 3, which the level set in initLogging meets.
            super.printError(locationTag, message, cause);
            if (level <= 3) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(cause);
            }
        }
    }
}
