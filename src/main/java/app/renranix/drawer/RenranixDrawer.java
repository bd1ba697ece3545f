/*
 * Public entry point for the cover-art drawer. find checks for a cached image; if none is cached,
 * it passes the query to QueryHandler unless the query is already pending or failed within the
 * last day. The handler's callback either downloads the found url into the drawer directory or
 * records a failure in FailureStorage. peek returns a file: URL for a cached image and marks it
 * touched, so TouchTracker refreshes its modification time. All state hangs off the single
 * instance built by init.
 */
package app.renranix.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import app.log.Logger;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

import static app.util.Preconditions.checkNotNull;

/**
 * Cache of cover images in Music/renranix-drawer, each named by query id plus ".jpg". Every static
 * entry point only logs and returns if the instance was never created.
 */
public final class RenranixDrawer {

    private static final String TAG = "RenranixDrawer";

    private final Context context;
    private final File drawerDir;
    private final QueryHandler queryHandler;
    private final FailureStorage failureStorage;
    private final TouchTracker touchTracker;
    private final OkHttpClient httpClient;

    /**
     * Stays null if construction throws, in which case a later init call tries again.
     */
    private static RenranixDrawer instance;

    @SuppressLint("InlinedApi")
    public static void init(Context context) {
        if (instance == null) {
            synchronized (RenranixDrawer.class) {
                try {
                    instance = new RenranixDrawer(context);
                } catch (IOException e) {
                    Logger.error(TAG, "Cannot create renranix drawer", e);
                }
            }
        }
    }

    public static String peek(RenranixQuery query) {
        if (instance == null) {
            Logger.warn(TAG, "Peek but not initialized");
            return null;
        }

        return instance.peekFileUrl(query);
    }

    public static void find(RenranixQuery query) {
        if (instance == null) {
            Logger.warn(TAG, "find but not initialized");
            return;
        }

        instance.fetchIfMissing(query);
    }

    public static void setUserAgent(String userAgent) {
        if (instance == null) {
            Logger.warn(TAG, "setUserAgent but not initialized");
            return;
        }

        instance.applyUserAgent(userAgent);
    }



    private RenranixDrawer(Context context) throws IOException {
        checkNotNull(context);
        // Keeps the application context, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
        // The directory must exist before the notice, the .nomedia file, QueryHandler and
        // FailureStorage use it; prepareDirectory throws IOException otherwise.
        this.drawerDir = prepareDirectory();
        writeNotice(drawerDir);
        createNoMediaFile(drawerDir);
        touchTracker = new TouchTracker();
        QueryHandler.QueryCallback callback = createQueryCallback();
        queryHandler = new QueryHandler(callback, drawerDir);
        failureStorage = new FailureStorage(drawerDir);
        httpClient = new OkHttpClient();
    }

    private QueryHandler.QueryCallback createQueryCallback() {
        return new QueryHandler.QueryCallback() {
            @Override
            public void onResult(RenranixQuery query, String url) {
                // Called from QueryHandler's executor thread, so download's blocking HTTP call
                // runs off the caller's thread.
                if (url == null) {
                    markFailed(query);
                } else {
                    download(query, url);
                }
            }
        };
    }

    private void fetchIfMissing(RenranixQuery query) {
        checkNotNull(query);
        File file = getCachedFile(query);
        // Any existing file counts as cached, including one download is still writing.
        if (file != null) {
            return;
        }

        queueQuery(query);
    }

    private File getCachedFile(RenranixQuery query) {
        final String fileName = query.getId();
        // The id is used verbatim as the file name.
        final File file = new File(drawerDir, fileName + ".jpg");
        return !file.exists() ? null : file;
    }

    private void markFailed(RenranixQuery query) {
        failureStorage.recordFailure(query);
    }

    private void download(RenranixQuery query, String url) {
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = httpClient.newCall(request).execute();
            // A non-2xx reply closes the body and records a failure, so the query waits a day
            // before it can be retried.
            if (!response.isSuccessful()) {
                response.body().close();
                markFailed(query);
                return;
            }

            // getOrCreateFile may throw IllegalStateException, which the outer catch also turns
            // into a failure record.
            File file = FileUtil.getOrCreateFile(drawerDir, query.getId()+".jpg");
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            try {
                sink.writeAll(response.body().source());
                sink.close();
            } catch (IOException ex) {
                try {
                    sink.close();
                } catch (IOException ignored) {
                }
                file.delete();
                throw ex;
            } finally {
                response.body().close();
            }

            // Tells the media scanner about the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            context.sendBroadcast(intent);

        } catch (IOException | IllegalStateException e) {
            Logger.error(TAG, "handleQuerySuccess failed.", e);
            markFailed(query);
        }
    }

    private File prepareDirectory() throws IOException {
        File musicDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC);
        File root = new File(musicDirectory, "renranix-drawer");
        if (!root.exists()) {
            Logger.debug(TAG, "Creating drawer directory");
            if (!root.mkdirs()) {
                throw new IOException("Fail to create drawer root: " + root.getAbsolutePath());
            }
        } else if (!root.isDirectory()) {
            throw new IOException("Drawer root is not a directory: " + root.getAbsolutePath());
        }

        return root;
    }

    /**
     * The .nomedia marker is best-effort; when one already exists, createNewFile returns false and
     * that is ignored.
     */
    private void createNoMediaFile(File dir) {
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
            Logger.error(TAG, "initializeNoMedia failed.", e);
        }
    }

    private void writeNotice(File dir) {
        checkNotNull(dir);
        try {
            File file = new File(dir, "READ-ME.txt");
            // Written only when createNewFile creates the file, so an existing READ-ME.txt is left
            // as it is.
            if (file.createNewFile()) {
                final BufferedSink sink = Okio.buffer(Okio.sink(file));
                try {
                    sink.writeUtf8(context.getResources().getString(DrawerResources.readmeText));
                } finally {
                    sink.close();
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "initializeNotice failed.", e);
        }
    }

    private String peekFileUrl(RenranixQuery query) {
        checkNotNull(query);
        File file = getCachedFile(query);
        if (file == null) {
            return null;
        }

        // Reading a cached image schedules a refresh of its modification time through
        // TouchTracker.
        touchTracker.markTouched(file);
        return "file:" + file.getAbsolutePath();
    }

    /**
     * Skips queries already pending; a recorded failure blocks the query until it is over a day
     * old, at which point the record is cleared and the query enqueued.
     */
    private void queueQuery(RenranixQuery query) {
        if (queryHandler.isPending(query)) {
            return;
        }

        if (failureStorage.containsFailure(query)) {
            if (failureStorage.isExpired(query)) {
                failureStorage.clearFailure(query);
                queryHandler.enqueue(query);
            }
            return;
        }

        queryHandler.enqueue(query);
    }

    /**
     * Only QueryHandler's client gets the agent; the download OkHttpClient does not.
     */
    private RenranixDrawer applyUserAgent(String userAgent) {
        queryHandler.setUserAgent(userAgent);
        return this;
    }

}
