/*
 * Records, per query id, when a lookup failed, and persists that map as JSON in fail-records.json
 * inside the drawer directory. The map is loaded once in the constructor. recordFailure and
 * clearFailure change it under its own lock and ask a background handler to write it out; the
 * write is debounced, so a burst of changes costs one disk write about five seconds after the
 * last. Callers check containsFailure first and clear expired entries themselves.
 */
package app.renranix.drawer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.log.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import static app.util.Preconditions.checkNotNull;

class FailureStorage {

    private static final String TAG = "FailureStorage";

    /**
     * Captured generic type so Gson builds a Map<String, Long> instead of an untyped map.
     */
    private static final Type failureMapType = new TypeToken<Map<String, Long>>(){}.getType();
    /**
     * A failure older than one day (86,400,000 ms) counts as expired.
     */
    private static final long expiryMillis = TimeUnit.DAYS.toMillis(1);

    private final File recordsFile;
    private final Map<String, Long> failures;
    private final Gson gson;
    private final FailureHandler handler;

    FailureStorage(File drawerDir) {
        checkNotNull(drawerDir);
        if (!drawerDir.isDirectory()) {
            throw new IllegalArgumentException("Not a directory: " + drawerDir.getAbsolutePath());
        }

        // Create handler
        HandlerThread handlerThread = new HandlerThread("PCD:FailureThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new FailureHandler(looper);

        // Initialize data
        recordsFile = FileUtil.getOrCreateFile(drawerDir, "fail-records.json");
        gson = new Gson();
        // Runs after gson is assigned, because loadFailures uses it.
        failures = loadFailures();
    }

    private Map<String, Long> loadFailures() {
        try {
            final BufferedSource source = Okio.buffer(Okio.source(recordsFile));
            final String json;
            try {
                json = source.readUtf8();
            } finally {
                source.close();
            }

            // An empty file, such as the one getOrCreateFile has just created, yields an empty map
            // without going through Gson.
            return TextUtils.isEmpty(json)
                    ? new HashMap<String, Long>()
                    : gson.<Map<String, Long>>fromJson(json, failureMapType);

        } catch (IOException e) {
            Logger.error(TAG, "loadFailuresFromDisk error", e);
        } catch (JsonParseException e) {
            Logger.error(TAG, "loadFailuresFromDisk error", e);
        }

        // Read and parse errors are logged and start an empty map, so a corrupt file is replaced
        // wholesale at the next save.
        return new HashMap<>();
    }

    /**
     * Runs on the handler thread; holding the map lock while serializing keeps concurrent record
     * and clear calls from changing it mid-write.
     */
    private void saveFailures() {
        synchronized (failures) {
            try {
                final String data = gson.toJson(failures);
                final BufferedSink sink = Okio.buffer(Okio.sink(recordsFile));
                try {
                    sink.writeUtf8(data);
                } finally {
                    sink.close();
                }
           } catch (IOException e) {
                Logger.error(TAG, "saveFailuresToDisk error", e);
            }
        }
    }

    /** Check whether a failure is recorded for the query's id */
    boolean containsFailure(RenranixQuery query) {
        synchronized (failures) {
            return failures.containsKey(query.getId());
        }
    }

    /** Mark a failure */
    void recordFailure(RenranixQuery query) {
        synchronized (failures) {
            failures.put(query.getId(), System.currentTimeMillis());
            handler.scheduleSave();
        }
    }

    /** Clear a failure */
    void clearFailure(RenranixQuery query) {
        synchronized (failures) {
            failures.remove(query.getId());
        }
        handler.scheduleSave();
    }

    /** Check whether a failed id has expired */
    boolean isExpired(RenranixQuery query) {
        final String id = query.getId();
        synchronized (failures) {
            if (!failures.containsKey(id)) {
                return false;
            }
            final long failedMillis = failures.get(id);
            // abs also expires a stored time lying in the future once it is over a day away; e.g.
            // failed at 1,000 and now 86,401,001 gives 86,400,001 > 86,400,000, so expired.
            return Math.abs(System.currentTimeMillis() - failedMillis) > expiryMillis;
        }
    }

    private class FailureHandler extends Handler {

        private static final int messageSave = 32;
        private static final long saveDelayMillis = 5000;

        private FailureHandler(Looper looper) {
            super(looper);
        }

        /**
         * Dropping any queued save before posting a new one makes repeated calls within 5 s
         * collapse into a single write 5 s after the last call.
         */
        private void scheduleSave() {
            removeMessages(messageSave);
            sendEmptyMessageDelayed(messageSave, saveDelayMillis);
        }

        @Override public void handleMessage(Message msg) {
            if (msg.what == messageSave) {
                saveFailures();
            }
        }
    }
}
