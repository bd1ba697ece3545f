/*
 * Looks up a cover image URL for a query. It searches MusicBrainz recordings by artist, album and
 * track, then walks the official releases of the best-scored recordings and asks CoverArtFinder
 * for an image. The outcome is a QueryResult whose url and query fields encode three cases. A
 * success carries a possibly null url. A retryable unavailability carries the query back. Any
 * other failure gives an empty result.
 */
package app.renranix.drawer;

import app.coverart.CoverArtFinder;
import app.musicbrainz.MusicBrainzClient;
import app.musicbrainz.Recording;
import app.musicbrainz.RecordingList;
import app.musicbrainz.Release;
import app.musicbrainz.SearchResult;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static app.util.Preconditions.checkNotNull;

public class QueryClient {

    private static final Comparator<Recording> byScoreDesc = new Comparator<Recording>() {
        @Override public int compare(Recording lhs, Recording rhs) {
            // Orders higher scores first, e.g. 95 before 80.
            return rhs.getScore() - lhs.getScore();
        }
    };

    private final MusicBrainzClient api = new MusicBrainzClient();
    private final CoverArtFinder extractor = new CoverArtFinder();

    /**
     * Callers test hasUrl first, then shouldRetry; a success with no matching image has neither,
     * just like empty().
     */
    public static class QueryResult {

        private final String url;
        private final RenranixQuery query;
        private final String message;

        public QueryResult(String url, String message, RenranixQuery query) {
            this.url = url;
            this.message = message;
            this.query = query;
        }

        private static QueryResult empty() {
            return new QueryResult(null, null, null);
        }

        private static QueryResult unavailable(RenranixQuery query, String message) {
            return new QueryResult(null, message, query);
        }

        private static QueryResult success(String url) {
            return new QueryResult(url, null, null);
        }

        public String getUrl() {
            return url;
        }

        public RenranixQuery getQuery() {
            return query;
        }

        public boolean shouldRetry() { return query != null; }
        public boolean hasUrl() { return url != null; }
    }


    public QueryResult query(RenranixQuery query) {
        checkNotNull(query);
        SearchResult sr = api.findRecordings(query.getArtist(), query.getAlbum(), query.getTrack());

        // A successful search can still give a null url when no recording scoring at least 80 has
        // an official release with an image.
        if (sr.isSuccess()) {
            RecordingList recordingList = sr.getRecordings();
            String url = findOfficialUrl(recordingList);
            return QueryResult.success(url);
        }

        // Status 1: service unavailable, the query may be retried
        if (sr.getStatus() == SearchResult.STATUS_NO_CONNECTIVITY) {
            return QueryResult.unavailable(query, "Service was unavailable. May retry later.");
        }

        // Any other status is final; QueryHandler then reports the query as failed.
        return QueryResult.empty();
    }


    /** Best attempt to get an image url from a release of status "official" */
    private String findOfficialUrl(RecordingList recordingList) {
        List<Recording> recordings = recordingList.getRecordings();
        // Sorts the list returned by getRecordings in place.
        Collections.sort(recordings, byScoreDesc);
        final int size = recordings.size();
        for (int i = 0; i < size; ++i) {
            Recording r = recordings.get(i);
            // Because of the descending sort, the first score under 80 ends the search; scores 95,
            // 82, 79, 90 sort to 95, 90, 82, 79 and only the first three are examined.
            if (r.getScore() < 80) break;

            List<Release> releases = r.getReleases();
            if (releases == null) continue;
            final int size2 = releases.size();
            for (int j = 0; j < size2; ++j) {
                Release rel = releases.get(j);
                // Case-insensitive; a null status fails the match.
                if ("official".equalsIgnoreCase(rel.getStatus())) {
                    String url = extractor.findImage(rel);
                    if (url != null) {
                        return url;
                    }
                }
            }
        }
        return null;
    }

    public void setUserAgent(String userAgent) {
        api.setUserAgent(userAgent);
    }
}
