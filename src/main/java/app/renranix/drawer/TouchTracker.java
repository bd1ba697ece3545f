/*
 * Batches touched cache files and, on a background looper thread, sets their last-modified time to
 * now. markTouched adds a file and debounces a flush to 500 ms after the latest call. The flush
 * swaps out the list under its lock and updates the times outside it.
 */
package app.renranix.drawer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static app.util.Preconditions.checkNotNull;

class TouchTracker {
    private final List<File> touched;
    private final FlushHandler handler;

    public TouchTracker() {
        touched = new ArrayList<>();

        // Create looper on a background thread, obtain reference to handler
        HandlerThread handlerThread = new HandlerThread("PCD:TouchThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new FlushHandler(looper);
    }

    private void flushTouched() {
        List<File> copy;
        synchronized (touched) {
            // Copying and clearing under the lock lets new marks arrive while timestamps are being
            // set without losing them.
            copy = new ArrayList<>(touched);
            touched.clear();
        }

        final long timestamp = System.currentTimeMillis();
        final int size = copy.size();
        for (int i = 0; i < size; ++i) {
            final File file = copy.get(i);
            // Files deleted since being marked are skipped; a file marked twice is simply set
            // twice.
            if (file.exists()) {
                file.setLastModified(timestamp);
            }
        }
    }

    void markTouched(File file) {
        checkNotNull(file);
        synchronized (touched) {
            touched.add(file);
            handler.scheduleFlush();
        }
    }

    private class FlushHandler extends Handler {

        private static final int message_flush = 11;
        private static final long flush_delay = 500;

        private FlushHandler(Looper looper) {
            super(looper);
        }

        /**
         * Removing the queued flush first means a burst of peeks produces one flush 500 ms after
         * the last one.
         */
        private void scheduleFlush() {
            handler.removeMessages(message_flush);
            handler.sendEmptyMessageDelayed(message_flush, flush_delay);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == message_flush) {
                flushTouched();
            }
        }
    }
}
