/*
 * Holds one recording from a search reply as filled by Gson: its id, a score sent as a string, and
 * its releases. The score is parsed to an int on first use and the result kept.
 */
package app.musicbrainz;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Recording {
    @SerializedName("id")
    private String id;

    @SerializedName("score")
    private String score;

    @SerializedName("releases")
    private List<Release> releases;

    private int parsedScore;

    private boolean scoreParsed;

    /**
     * The first call parses the string with Integer.parseInt, which throws on a null or
     * non-numeric score; later calls return the stored value.
     */
    public int getScore() {
        if (!scoreParsed) {
            scoreParsed = true;
            parsedScore = Integer.parseInt(score);
        }
        return parsedScore;
    }

    public List<Release> getReleases() {
        return releases;
    }

    /**
     * Equality and the hash compare all five fields, including the cached parse state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Recording recording = (Recording) o;

        if (parsedScore != recording.parsedScore) return false;
        if (scoreParsed != recording.scoreParsed) return false;
        if (id != null ? !id.equals(recording.id) : recording.id != null) return false;
        if (score != null ? !score.equals(recording.score) : recording.score != null)
            return false;
        return !(releases != null ? !releases.equals(recording.releases) : recording.releases != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (score != null ? score.hashCode() : 0);
        result = 31 * result + (releases != null ? releases.hashCode() : 0);
        result = 31 * result + parsedScore;
        result = 31 * result + (scoreParsed ? 1 : 0);
        return result;
    }

    /**
     * Prints the raw score string, not the parsed one.
     */
    @Override
    public String toString() {
        return "Recording{" +
                "mId='" + id + '\'' +
                ", mScore='" + score + '\'' +
                ", mReleases=" + releases +
                '}';
    }
}
