/*
 * Gson target for a release group; its id is the path value CoverArtFinder sends in its image
 * request.
 */
package app.musicbrainz;

import com.google.gson.annotations.SerializedName;

public class ReleaseGroup {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ReleaseGroup{" +
                "mId='" + id + '\'' +
                '}';
    }
}
