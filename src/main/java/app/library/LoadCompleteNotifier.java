/*
 * Hands a finished reload's toggle value to its listener on the main-thread handler.
 */
package app.library;

class LoadCompleteNotifier implements Runnable {
    final LibraryLoadThread thread;

    LoadCompleteNotifier (LibraryLoadThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.listener.onToggled(thread.toggle);
    }
}
