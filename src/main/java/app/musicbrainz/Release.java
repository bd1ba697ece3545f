/*
 * One release within a recording, as filled by Gson, with its release group, status and id; the id
 * is read only by toString.
 */
package app.musicbrainz;

import com.google.gson.annotations.SerializedName;

public class Release {
    @SerializedName("release-group")
    private ReleaseGroup releaseGroup;

    @SerializedName("status")
    private String status;

    @SerializedName("id")
    private String id;

    /**
     * Null when the reply has no release-group field.
     */
    public ReleaseGroup getReleaseGroup() {
        return releaseGroup;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "Release{" +
                "mId='" + id + '\'' +
                ", mStatus='" + status + '\'' +
                ", mReleaseGroup=" + releaseGroup +
                '}';
    }
}
