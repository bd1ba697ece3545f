/*
 * Runs one full library load off the main thread. While holding the owner's lock, it marks the
 * owner loading and fills the song, genre, artist, album and playlist caches in turn, announcing
 * each list to listeners. It then marks the owner loaded and, when given a listener, posts a
 * LoadCompleteNotifier to the main-thread handler.
 */
package app.library;

import java.util.Hashtable;

class LibraryLoadThread extends Thread {
    final LocalMusicSource owner;
    final boolean toggle;

    final ToggleListener listener;

    LibraryLoadThread(LocalMusicSource owner,
                      ToggleListener listener,
                      boolean toggle) {
        super();
        this.owner = owner;
        this.listener = listener;
        this.toggle = toggle;
    }

    @Override
    public void run() {
        synchronized (owner.lock) {
            // change state to loading
            owner.loadState = 0;

            Hashtable<Long, Integer> albumSongCount   = new Hashtable<Long, Integer>();
            Hashtable<Long, Integer> artistSongCount  = new Hashtable<Long, Integer>();

            owner.loadSongs(owner.context);
            owner.notifyListeners(0);

            owner.loadGenres(owner.context);
            // Counting reads the song cache filled above, and the counts then feed the artist and
            // album loads.
            owner.countSongsByArtistAndAlbum(artistSongCount, albumSongCount);
            owner.loadArtists(owner.context, artistSongCount);
            owner.notifyListeners(1);

            owner.loadAlbums(owner.context, albumSongCount);
            owner.notifyListeners(2);

            owner.loadPlaylists(owner.context);
            owner.notifyListeners(3);

            // change state to loaded
            owner.loadState = 1;

            // if this is a call from reload, run on completion listener
            if (listener != null) {
                owner.handler.post(new LoadCompleteNotifier(this));
            }
        }
    }
}
