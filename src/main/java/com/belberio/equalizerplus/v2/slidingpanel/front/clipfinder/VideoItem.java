/*
 * Gson model of one video in the search response. Each field is filled from the JSON key named in
 * its SerializedName, and the nested classes follow the JSON's nested objects. A missing key
 * leaves an object field null and viewCount 0, which is why ClipRowView checks each part before
 * showing it.
 */
package com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
class VideoItem {

    @SerializedName("snippet")
    private Snippet snippet;

    /**
     * ClipRowView appends this id to the watch address it opens.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("statistics")
    private Statistics statistics;

    @SerializedName("contentDetails")
    private ContentDetails contentDetails;

    @SerializedName("status")
    private VideoStatus status;

    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    public String getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    /**
     * Prints every nested object through its own toString, with "null" for parts that are absent.
     */
    @Override
    public String toString() {
        return "VideoItemResponse{" +
                "snippet=" + snippet +
                ", id='" + id + '\'' +
                ", statistics=" + statistics +
                ", contentDetails=" + contentDetails +
                ", status=" + status +
                '}';
    }

    @SuppressWarnings("CanBeFinal")
    public class VideoStatus {

        /**
         * A missing key leaves this boolean false.
         */
        @SerializedName("embeddable")
        boolean embeddable;

        @Override
        public String toString() {
            return "Status{" +
                    "embeddable=" + embeddable +
                    '}';
        }
    }

    @SuppressWarnings("CanBeFinal")
    public class ContentDetails {

        /**
         * Expected in the "PT#H#M#S" form that ClipUtils.formatDuration parses; any other form is
         * shown as "00:00".
         */
        @SerializedName("duration")
        String duration;

        /**
         * Filled from the JSON and printed by toString.
         */
        @SerializedName("regionRestriction")
        RegionRestriction regionRestriction;

        public String getDuration() {
            return duration;
        }

        @Override
        public String toString() {
            return "ContentDetails{" +
                    "duration='" + duration + '\'' +
                    ", regionRestriction=" + regionRestriction +
                    '}';
        }
    }

    @SuppressWarnings("CanBeFinal")
    public class Statistics {

        /**
         * A primitive long, so an absent key gives 0, which formatCount shows as "0".
         */
        @SerializedName("viewCount")
        long viewCount;

        public long getViewCount() {
            return viewCount;
        }

        @Override
        public String toString() {
            return "Statistic{" +
                    "viewCount=" + viewCount +
                    '}';
        }
    }

    public class RegionRestriction {

        /**
         * Kept as raw strings from the JSON.
         */
        @SerializedName("allowed")
        List<String> allowed;

        @SerializedName("blocked")
        List<String> blocked;

        @Override
        public String toString() {
            return "RegionRestriction{" +
                    "allowed=" + allowed +
                    ", blocked=" + blocked +
                    '}';
        }
    }

    @SuppressWarnings("CanBeFinal")
    public class Thumbnails {

        /**
         * Only the medium size is mapped; Gson skips JSON keys that have no matching field.
         */
        @SerializedName("medium")
        MediumThumbnail medium;

        public MediumThumbnail getMedium() {
            return medium;
        }

        @Override
        public String toString() {
            return "Thumbnail{" +
                    "mediumThumbnail=" + medium +
                    '}';
        }
    }

    @SuppressWarnings("CanBeFinal")
    public class MediumThumbnail {

        /**
         * Passed to Glide by ClipRowView; when it is null, no image is loaded.
         */
        @SerializedName("url")
        String url;

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "MediumThumbnail{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }

    @SuppressWarnings("CanBeFinal")
    public class Snippet {

        /**
         * The title and channelTitle are shown in the row; description and publishedAt are only
         * printed by toString.
         */
        @SerializedName("title")
        String title;

        @SerializedName("description")
        String description;

        /**
         * Holds the thumbnail sizes, from which ClipRowView reads only the medium one.
         */
        @SerializedName("thumbnails")
        Thumbnails thumbnails;

        @SerializedName("channelTitle")
        String channelTitle;

        @SerializedName("publishedAt")
        String publishedAt;

        public String getChannelTitle() {
            return channelTitle;
        }

        public Thumbnails getThumbnails() {
            return thumbnails;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "Snippet{" +
                    "title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", thumbnail=" + thumbnails +
                    ", channelTitle='" + channelTitle + '\'' +
                    ", publishedAt='" + publishedAt + '\'' +
                    '}';
        }
    }
}
