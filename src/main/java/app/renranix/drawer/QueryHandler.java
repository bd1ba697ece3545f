/*
 * Runs queued cover lookups one at a time in the background. enqueue adds a query to pending and
 * debounces a process tick on its own looper thread. Each tick hands the first query not yet
 * submitted to a single-thread executor, then reschedules itself if more remain. The executor task
 * drops the query from both lists and calls QueryClient. It then reports a url or null through
 * QueryCallback, or re-enqueues the query for a later tick when the service was unavailable.
 */
package app.renranix.drawer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import static app.util.Preconditions.checkNotNull;

class QueryHandler {

    private static final String TAG = "QueryHandler";

    public interface QueryCallback {
        void onResult(RenranixQuery query, String url);
    }

    private final QueryCallback callback;
    private final File cacheDir;
    private final List<RenranixQuery> pending;
    private final QueryHandler.ProcessHandler handler;
    private final QueryClient client;
    private final ExecutorService executor;
    /**
     * Queries handed to the executor but not yet started; they stay in pending as well, so
     * isPending still reports them.
     */
    private final List<RenranixQuery> submitted = new ArrayList<>();

    QueryHandler(QueryCallback callback, File cacheDir) {
        checkNotNull(callback);
        checkNotNull(cacheDir);
        this.callback = callback;
        this.cacheDir = cacheDir;
        pending = new ArrayList<>();
        executor = Executors.newSingleThreadExecutor();
        client = new QueryClient();

        // Create handler
        HandlerThread handlerThread = new HandlerThread("PCD:QueryThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new QueryHandler.ProcessHandler(looper);
    }

    /**
     * Matches by id, so a different query object with the same id counts as pending.
     */
    boolean isPending(RenranixQuery query) {
        synchronized (pending) {
            final int size = pending.size();
            for (int i = 0; i < size; ++i) {
                if (pending.get(i).getId().equals(query.getId())) {
                    return true;
                }
            }
            return false;
        }
    }

    void setUserAgent(String userAgent) {
        client.setUserAgent(userAgent);
    }

    void enqueue(RenranixQuery query) {
        checkNotNull(query);
        synchronized (pending) {
            pending.add(query);
            handler.scheduleProcess();
        }
    }

    private void processNext() {
        List<RenranixQuery> copy;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            copy = new ArrayList<>(pending);
            // removeAll and the later remove use equals, which RenranixQuery itself does not
            // override, so these compare object identity rather than id.
            copy.removeAll(submitted);
            if (!copy.isEmpty()) {
                submitted.add(copy.get(0));
            }
        }

        if (!copy.isEmpty()) {
            RenranixQuery query = copy.remove(0);
            runQuery(query);

            // Only one query goes out per tick; with three waiting, the other two follow on later
            // ticks about 5 s apart.
            if (!copy.isEmpty()) {
                handler.scheduleProcess();
            }
        }
    }


    private void runQuery(final RenranixQuery query) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Cleared before the network call, so isPending turns false while the query
                    // runs and a retry's enqueue leaves exactly one pending entry.
                    synchronized (pending) {
                        pending.remove(query);
                        submitted.remove(query);
                    }
                    QueryClient.QueryResult result = client.query(query);
                    if (result.hasUrl()) {
                        Logger.debug(TAG, "Query successful " + query);
                        callback.onResult(query, result.getUrl());
                    } else if (result.shouldRetry()) {
                        Logger.debug(TAG, "Retry query " + query.toString());
                        // Will be retried at next round
                        enqueue(result.getQuery());
                    } else {
                        Logger.debug(TAG, "Query failed " + query);
                        callback.onResult(query, null);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            Logger.warnWithThrowable(TAG, "handleQuery: rejected execution for query "
                    + query, e);
        }
    }

    private class ProcessHandler extends Handler {

        private static final int message_process = 6;
        private static final long process_delay = 5000;

        private ProcessHandler(Looper looper) {
            super(looper);
        }

        /**
         * Each call cancels the waiting tick and posts a new one, so steady enqueues keep pushing
         * processing back until 5 s pass without one.
         */
        private void scheduleProcess() {
            handler.removeMessages(message_process);
            handler.sendEmptyMessageDelayed(message_process, process_delay);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == message_process) {
                processNext();
            }
        }
    }
}
