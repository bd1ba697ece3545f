package sdk.android.djit.com.playermanagerandcurrentplaylist;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import app.library.LocalMusicSource;
import app.library.item.SongItem;
import app.model.App;
import app.model.MediaItem;
import app.model.Track;

/**
 * Holds the same tracks in two orders, originalTracks and shuffledTracks. currentTracks points at
 * one of them, and currentIndex indexes into that one. Adds and removes are mirrored into the
 * other list, while moves and the position apply only to the active one. Nothing here is
 * synchronized; only listener events are moved to the main thread.
 */
public class TrackList {

    /**
     * Listener used to retrieve track list events.
     */
    public interface TrackListListener {

        /**
         * Called when an event occurs.
         *
         * @param eventName the event name.
         */
        void onEvent(String eventName);
    }

    private final List<Track> originalTracks = new ArrayList<>();
    private final List<Track> shuffledTracks = new ArrayList<>();
    private final List<TrackListListener> listeners = new ArrayList<>();

    private final Thread mainThread;
    private final Handler mainHandler;

    /**
     * This is a reference, not a copy. isShuffled() compares identity with shuffledTracks, and
     * switching modes just repoints this field.
     */
    private List<Track> currentTracks = originalTracks;
    private int currentIndex = 0;

    public TrackList() {
        final Looper mainLooper = Looper.getMainLooper();
        mainThread = mainLooper.getThread();
        mainHandler = new Handler(mainLooper);
    }

    private void insertTrack(int index, Track track) {
        // Duplicates are found with MediaItemEquality, so a track already present is moved instead
        // of being added twice.
        int existingIndex = indexOfTrack(currentTracks, track);
        if (existingIndex > -1) {
            // If we have only 1 track in the queue or if this track is the current one, do not alter it.
            if (currentTracks.size() == 1 || existingIndex == currentIndex) {
                return;
            }

            // What is the logical offset of inserting the track ?
            boolean offset = index > currentIndex && existingIndex < currentIndex;
            // Remove the old track occurrence.
            currentTracks.remove(existingIndex);
            // If the offset is `true', shift the current index by 1 and the insertion index by 1 as well
            if (offset) {
                // Moving a track from before the current one to after it shifts the later tracks
                // left by one. Example: in [A,B,C,D] with current 2 (C), inserting A at 4 removes
                // A, current becomes 1 (still C), and A lands at 3, giving [B,C,D,A].
                currentIndex--;
                index--;
            }
            // Clamp the insertion index with the current track count
            index = Math.min(index, currentTracks.size());
            // Re-insert the new occurrence at the correct index
            currentTracks.add(index, track);
            notifyListeners("TrackList.Events.EVENT_TRACK_INSERTED");
        } else {
            // A new track goes at the requested index only in the active order. The other order
            // gets it at the end.
            currentTracks.add(index, track);
            if (currentTracks == originalTracks) {
                shuffledTracks.add(track);
            } else {
                originalTracks.add(track);
            }
            notifyListeners("TrackList.Events.EVENT_TRACK_INSERTED");
        }
    }

    /**
     * Looks a song item up again in the given source.
     * Other tracks are returned as they are; null means the song item can no longer be found.
     */
    private Track resolveTrack(Track track, LocalMusicSource source) {
        if (! (track instanceof SongItem)) {
            return track;
        }

        // Try to see if we can find the track again.
        List<Track> results = source.searchTrackList(track.getTitle());
        if (results == null || results.isEmpty()) {
            return null;
        }

        // We found a track with a similar name.
        // Maybe we should use a more advanced technique here...
        return results.get(0);
    }

    private int indexOfTrack(List<Track> tracks, Track track) {
        if (tracks == null || track == null) {
            return -1;
        }

        final int count = tracks.size();
        for (int i = 0; i < count; i++) {
            if (MediaItem.MediaItemEquality.areEqual(tracks.get(i), track)) {
                return i;
            }
        }

        return -1;
    }

    private void notifyListeners(final String eventName) {
        // If we're not in the UI thread, early out to the UI thread.
        if (Thread.currentThread() != mainThread) {
            // A reposted event reaches listeners later, after the caller has returned, in the
            // order events were posted. Listeners see the list as it is then, not as it was at the
            // change.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(eventName);
                }
            });
            return;
        }

        // Runs only on the main thread. Adding or removing a listener from inside onEvent changes
        // this list during iteration and throws ConcurrentModificationException.
        for (TrackListListener listener : listeners) {
            listener.onEvent(eventName);
        }
    }

    private boolean updateTracks(LocalMusicSource source, List<Track> tracks) {
        boolean modified = false;

        // Resolved tracks replace the old ones in place, so only removals change positions.
        ListIterator<Track> iterator = tracks.listIterator();
        while (iterator.hasNext()) {
            Track track = resolveTrack(iterator.next(), source);
            // If we have no result, remove the track.
            if (track == null) {
                iterator.remove();
                modified = true;
            } else {
                iterator.set(track);
            }
        }

        return modified;
    }

    void setTracks(List<Track> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            throw new IllegalStateException("Tracks cannot be null or empty.");
        }

        // originalTracks is filled before the shuffle, so it keeps the caller's order. The list
        // ends in shuffled mode, from the first track of the new list.
        originalTracks.clear();
        originalTracks.addAll(tracks);
        // The given list is shuffled in place.
        Collections.shuffle(tracks);
        shuffledTracks.clear();
        shuffledTracks.addAll(tracks);
        currentTracks = shuffledTracks;
        currentIndex = 0;
        notifyListeners("TrackList.Events.EVENT_TRACK_INSERTED");
        notifyListeners("TrackList.Events.EVENT_TRACK_SHUFFLED");
    }

    /**
     * Shuffles the tracks and switches to the shuffled order.
     *
     * @param enabled true to move the current track to the first position.
     */
    public void setShuffleEnabled(boolean enabled) {
        if (!currentTracks.isEmpty()) {
            if (enabled) {
                // The current track is read from the active list, taken out, the rest shuffled,
                // and then put back at 0. It therefore stays current at index 0 from either mode.
                Track currentTrack = currentTracks.get(currentIndex);
                shuffledTracks.remove(currentTrack);
                Collections.shuffle(shuffledTracks);
                currentIndex = 0;
                shuffledTracks.add(0, currentTrack);
            } else {
                Track currentTrack = currentTracks.get(currentIndex);
                Collections.shuffle(shuffledTracks);
                currentIndex = indexOfTrack(shuffledTracks, currentTrack);
            }
        }

        // This also runs on an empty list, so shuffle mode is entered with nothing to shuffle.
        currentTracks = shuffledTracks;
        notifyListeners("TrackList.Events.EVENT_TRACK_SHUFFLED");
    }

    /**
     * The number of tracks in the list.
     *
     * @return the track count.
     */
    public int getTrackCount() {
        return currentTracks.size();
    }

    /**
     * Restore the original order of tracks. This makes the shuffle mode disabled.
     */
    public void restoreOrder() {
        if (currentTracks == originalTracks) {
            return;
        }

        if (!currentTracks.isEmpty()) {
            // The current track is looked up again with MediaItemEquality, so the same track stays
            // current in the original order.
            Track currentTrack = currentTracks.get(currentIndex);
            currentIndex = indexOfTrack(originalTracks, currentTrack);
        }

        currentTracks = originalTracks;
        notifyListeners("TrackList.Events.EVENT_TRACK_SORTED");
    }

    /**
     * Adds an {@link TrackListListener} to listen to track list event changes.
     *
     * @param listener the track list listener to add.
     */
    public void addListener(TrackListListener listener) {
        // A listener is held at most once, compared with equals.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes an {@link TrackListListener} added with {@link #addListener(TrackList.TrackListListener)}.
     *
     * @param listener the track list listener to remove.
     * @see #addListener(TrackList.TrackListListener)
     */
    public void removeListener(TrackListListener listener) {
        listeners.remove(listener);
    }

    /**
     * Removes all tracks in the list.
     */
    public void clear() {
        originalTracks.clear();
        shuffledTracks.clear();
        currentIndex = 0;
        // Clearing also leaves shuffle mode.
        currentTracks = originalTracks;
        notifyListeners("TrackList.Events.EVENT_TRACK_REMOVED");
    }

    /**
     * The current index of the current track in the track list.
     *
     * @return the current index. If this is the first track, this returns 0.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Retrieves the current track.
     *
     * @return the current track or null if none.
     */
    public Track getCurrentTrack() {
        if (currentTracks.isEmpty()) {
            return null;
        }

        return currentTracks.get(currentIndex);
    }

    /**
     * Retrieves the list of tracks managed by this object.
     *
     * @return a copy of the tracks managed by this object.
     * @see #addNext(Track)
     * @see #appendTrack(Track)
     * @see #removeTrack(Track)
     */
    public List<Track> getTracks() {
        return new ArrayList<>(currentTracks);
    }

    /**
     * Adds the track at the current index in the list.
     * The track will be added right before the current one.
     *
     * @param track the track to add to the list.
     */
    public void insertAtCurrent(Track track) {
        if (track == null) {
            return;
        }

        insertTrack(currentIndex, track);
    }

    /**
     * Adds the track at the end of the current list.
     *
     * @param track the track to add in the list.
     * @see #appendTracks(List)
     * @see #addNext(Track)
     * @see #removeTrack(Track)
     */
    public void appendTrack(Track track) {
        if (track == null) {
            return;
        }

        // Appending a track that is already listed moves it to the end, unless it is the current
        // track or the only one.
        insertTrack(currentTracks.size(), track);
    }

    /**
     * Adds the tracks at the end of the list.
     *
     * @param tracks the list of tracks to add.
     * @see #appendTrack(Track)
     * @see #addNext(Track)
     * @see #removeTrack(Track)
     */
    public void appendTracks(List<Track> tracks) {
        if (tracks == null) {
            return;
        }

        // Tracks are added one at a time, raising one inserted event per track.
        for (Track track : tracks) {
            appendTrack(track);
        }
    }

    /**
     * Adds the track after the current one.
     *
     * @param track the track to add.
     * @see #addNext(Track)
     * @see #appendTracks(List)
     * @see #removeTrack(Track)
     */
    public void addNext(Track track) {
        if (track == null) {
            return;
        }

        // Index 0 is used because currentIndex + 1 would lie past the end of an empty list and
        // make add throw.
        if (currentTracks.isEmpty()) {
            insertTrack(0, track);
        } else {
            insertTrack(currentIndex + 1, track);
        }
    }

    /**
     * Whether the track list is empty or not.
     *
     * @return true if the track list has no tracks.
     */
    public boolean isEmpty() {
        return currentTracks.isEmpty();
    }

    /**
     * Whether the shuffle mode is enabled on this track list.
     *
     * @return true if enabled.
     * @see #setShuffleEnabled(boolean)
     * @see #shuffle()
     */
    public boolean isShuffled() {
        return currentTracks == shuffledTracks;
    }

    /**
     * Moves the track at the oldIndex position to the newIndex position
     *
     * @param oldIndex the original index
     * @param newIndex the new index
     */
    public void moveTrack(int oldIndex, int newIndex) {
        // Both indexes must be valid for the active list, or get and add throw. Only the active
        // order changes.
        Track track = currentTracks.get(oldIndex);
        currentTracks.remove(track);
        currentTracks.add(newIndex, track);

        // If the moved track was current, the index follows it. If it crosses the current
        // position, the index shifts by one so it keeps pointing at the same track.
        if (oldIndex == currentIndex) {
            currentIndex = newIndex;
        } else if (oldIndex < currentIndex && newIndex >= currentIndex) {
            currentIndex--;
        } else if (oldIndex > currentIndex && newIndex <= currentIndex) {
            currentIndex++;
        }

        notifyListeners("TrackList.Events.EVENT_TRACK_MOVED");
    }

    /**
     * Advances to the next track.
     *
     * @return the next track in this list.
     * @see #previous()
     * @see #peekNext()
     */
    public Track next() {
        Track track = peekNext();
        // There is no wrap-around: at the last track this returns null and currentIndex does not
        // move.
        if (track != null) {
            currentIndex++;
        }

        return track;
    }

    /**
     * Returns the next track in the list without advancing.
     *
     * @return the next track in this list.
     * @see #next()
     */
    public Track peekNext() {
        if (currentTracks.isEmpty()) {
            return null;
        }

        if (currentIndex == currentTracks.size() - 1) {
            return null;
        }

        return currentTracks.get(currentIndex + 1);
    }

    /**
     * Returns the previous track in the list.
     *
     * @return the previous track.
     * @see #next()
     */
    public Track previous() {
        if (currentTracks.isEmpty()) {
            return null;
        }

        if (currentIndex == 0) {
            return null;
        }

        currentIndex--;

        return currentTracks.get(currentIndex);
    }

    /**
     * Reloads the current list of tracks.
     * Song items that can no longer be found are removed.
     */
    public void reloadTracks() {
        boolean removed = false;
        // Song items are looked up again in music source 0. The current track is captured first so
        // it can be found again by equality after the lists change.
        LocalMusicSource source = (LocalMusicSource) App.getInstance().getMusicSource(0);
        Track currentTrack = getCurrentTrack();
        removed |= updateTracks(source, originalTracks);
        removed |= updateTracks(source, shuffledTracks);
        removed |= updateTracks(source, currentTracks);
        if (removed) {
            final List<Track> tracks = getTracks();
            // An index of -1 (current track gone) and an empty list both clamp to 0. If the
            // current track survives, the index becomes its new position in the shortened list.
            currentIndex = Math.max(0, Math.min(indexOfTrack(tracks, currentTrack), tracks.size() - 1));
            notifyListeners("TrackList.Events.EVENT_TRACK_REMOVED");
        } else {
            notifyListeners("TrackList.Events.EVENT_TRACK_REFRESHED");
        }
    }

    /**
     * Removes the given track from the track list.
     *
     * @param track the track to remove from the list.
     */
    public void removeTrack(Track track) {
        if (track == null) {
            return;
        }

        int trackIndex = indexOfTrack(currentTracks, track);
        // The index is taken before removal so that currentIndex is adjusted against the old
        // positions.
        if (trackIndex < 0 || !currentTracks.remove(track)) {
            return;
        }

        if (currentTracks == originalTracks) {
            shuffledTracks.remove(track);
        } else {
            originalTracks.remove(track);
        }

        if (trackIndex < currentIndex) {
            currentIndex--;
            currentIndex = Math.max(0, currentIndex);
        } else if (trackIndex == currentIndex) {
            // When the current track itself is removed, the next track slides into its slot.
            // Example: in [A,B,C] with current 2, removing C leaves current 1 (B). An empty list
            // gives 0.
            currentIndex = Math.max(0, Math.min(currentIndex, currentTracks.size() - 1));
        }

        notifyListeners("TrackList.Events.EVENT_TRACK_REMOVED");
    }

    /**
     * Resets the index of the current track in the whole track list.
     */
    public void resetIndex() {
        // Does not notify listeners.
        currentIndex = 0;
    }

    /**
     * Selects a track in the list.
     *
     * @param track the track to select.
     */
    public void selectTrack(Track track) {
        if (track == null) {
            return;
        }

        int index = indexOfTrack(currentTracks, track);
        if (index > -1) {
            currentIndex = index;
        } else {
            // An unknown track is inserted at currentIndex, which makes it current and pushes the
            // previous current track one place forward.
            insertAtCurrent(track);
        }
    }

    /**
     * Shuffles the list of tracks.
     *
     * @see #setShuffleEnabled(boolean)
     */
    public void shuffle() {
        setShuffleEnabled(true);
    }

}
