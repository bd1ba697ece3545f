/*
 * Pairs a status code with the recordings list returned by MusicBrainzClient.findRecordings.
 */
package app.musicbrainz;

public class SearchResult {

    public static final int STATUS_NO_CONNECTIVITY = 1;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_UNKNOWN_ERROR = 2;

    private final int status;
    private final RecordingList recordings;

    public SearchResult(int status, RecordingList recordings) {
        this.status = status;
        this.recordings = recordings;
    }

    public RecordingList getRecordings() {
        return recordings;
    }

    public int getStatus() {
        return status;
    }

    /**
     * True only for STATUS_SUCCESS with a non-null list, so callers need no separate null check.
     */
    public boolean isSuccess() {
        return status == STATUS_SUCCESS && recordings != null;
    }
}
