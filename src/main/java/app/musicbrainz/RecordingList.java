/*
 * Gson target for a search reply: the matching recordings, and a count that only toString reads.
 */
package app.musicbrainz;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecordingList {
    @SerializedName("recordings")
    private List<Recording> recordings;

    @SerializedName("count")
    private int count;

    /**
     * Null when the reply has no recordings field.
     */
    public List<Recording> getRecordings() {
        return recordings;
    }

    @Override
    public String toString() {
        return "Recordings{" +
                "mRecordings=" + recordings +
                ", mCount=" + count +
                '}';
    }
}
