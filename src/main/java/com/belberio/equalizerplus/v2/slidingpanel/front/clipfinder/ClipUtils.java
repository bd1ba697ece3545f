/*
 * Helpers for the clip finder. They turn a duration string into clock form, shorten a view count
 * to K or M, check whether a network is connected, and build the Retrofit client that
 * RemoteClipSource uses for its search requests.
 */
package com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belberio.equalizerplus.config.ApplicationConfig;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class ClipUtils {
    /**
     * Matches strings such as "PT1H2M3S", ignoring case; each unit is optional, and groups 1 to 3
     * hold the digits. "PT" alone also matches, with all groups null.
     */
    private static final Pattern DURATION_PATTERN =
            Pattern.compile("^PT(?:([0-9]+)H)?(?:([0-9]+)M)?(?:([0-9]+)S)?$", Pattern.CASE_INSENSITIVE);

    private static OkHttpClient buildHttpClient() {
        // Calls that take more than 60 seconds to connect or to read end in the callback's
        // onFailure.
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The input must not be null. Worked examples: "PT1H2M3S" → "01:02:03", "PT4M5S" → "4:05",
     * "PT45S" → "0:45", "PT2H" → "02:00:00", "PT" → "00".
     */
    static String formatDuration(String duration) {
        Matcher durationMatcher = DURATION_PATTERN.matcher(duration);
        // Not a duration string.
        if (!durationMatcher.matches()) {
            return null;
        }

        // Unpack duration into hours, minutes and seconds.
        StringBuilder formattedDuration = new StringBuilder();
        String hoursStr = durationMatcher.group(1);
        String minutesStr = durationMatcher.group(2);
        String secondsStr = durationMatcher.group(3);

        // Convert and format hours.
        if (hoursStr != null) {
            // A run of digits too long for an int makes Integer.parseInt throw
            // NumberFormatException.
            int minutes = Integer.parseInt(hoursStr);
            if (minutes < 10) {
                formattedDuration.append('0');
            }
            formattedDuration.append(hoursStr);
            formattedDuration.append(':');
        }

        // Convert and format minutes.
        if (minutesStr != null) {
            int minutes = Integer.parseInt(minutesStr);
            // Minutes get a leading zero only after hours, so "PT1H5M" starts "01:05:" but "PT5M"
            // starts "5:".
            if (minutes < 10 && hoursStr != null) {
                formattedDuration.append('0');
            }
            formattedDuration.append(minutesStr);
            formattedDuration.append(':');
        }

        // Convert and format seconds.
        if (secondsStr != null) {
            // When minutes are missing they are filled in: "00:" after hours and "0:" otherwise,
            // so "PT1H30S" → "01:00:30".
            if (minutesStr == null) {
                if (hoursStr != null) {
                    formattedDuration.append("00:");
                } else {
                    formattedDuration.append("0:");
                }
            }

            int seconds = Integer.parseInt(secondsStr);
            if (seconds < 10) {
                formattedDuration.append('0');
            }
            formattedDuration.append(secondsStr);
        } else {
            // No seconds given.
            if (minutesStr == null && hoursStr != null) {
                formattedDuration.append("00:");
            }
            formattedDuration.append("00");
        }

        return formattedDuration.toString();
    }

    static Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(ApplicationConfig.clipSearchServerUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildHttpClient())
                .build();
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no ConnectivityManager the network counts as available, so a request is still
        // attempted.
        if (cm == null) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return ((activeNetwork != null) && activeNetwork.isConnected());
    }

    static String formatCount(long viewCount) {
        // Integer division truncates: 999 → "999", 1500 → "1K", 2500000 → "2M".
        if (viewCount < 1000) {
            return Long.toString(viewCount);
        } else if (viewCount < 1000000) {
            return Long.toString(viewCount / 1000) + "K";
        } else {
            return Long.toString(viewCount / 1000000) + "M";
        }
    }
}
