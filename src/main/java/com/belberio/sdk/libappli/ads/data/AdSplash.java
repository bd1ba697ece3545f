package com.belberio.sdk.libappli.ads.data;

import android.content.Context;
import android.graphics.Color;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.Map;

/**
 * A full-screen ad: a picture for portrait and/or landscape on a background colour.
 * <p>
 * It is ready once the data of its pictures are downloaded.
 */
public abstract class AdSplash extends Ad {

    public static final String KEY_BACKGROUND_COLOR = "background_color";
    public static final String KEY_PICTURE_PORTRAIT = "picture_portrait";
    public static final String KEY_PICTURE_LANDSCAPE = "picture_landscape";

    private final int backgroundColor;
    private final ParseFile picturePortrait;
    private final ParseFile pictureLandscape;

    /**
     * Number of pictures still downloading.
     */
    private int pendingPictures = 0;

    /**
     * True once a picture is downloaded.
     */
    private boolean pictureLoaded = false;

    /**
     * @param rawParams values of the ad; "background_color" is a colour string ("#RRGGBB") or an
     *                  ARGB number, black when absent; the pictures are Parse files
     */
    public AdSplash(Map<String, Object> rawParams) {
        super(rawParams);
        Object color = rawParams.get(KEY_BACKGROUND_COLOR);
        if (color instanceof Number) {
            backgroundColor = ((Number) color).intValue();
        } else if (color instanceof String) {
            backgroundColor = Color.parseColor((String) color);
        } else {
            backgroundColor = Color.BLACK;
        }
        Object portrait = rawParams.get(KEY_PICTURE_PORTRAIT);
        picturePortrait = portrait instanceof ParseFile ? (ParseFile) portrait : null;
        Object landscape = rawParams.get(KEY_PICTURE_LANDSCAPE);
        pictureLandscape = landscape instanceof ParseFile ? (ParseFile) landscape : null;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ParseFile getPicturePortrait() {
        return picturePortrait;
    }

    public ParseFile getPictureLandscape() {
        return pictureLandscape;
    }

    /**
     * Download the pictures; the ad is ready when at least one of them is downloaded.
     */
    @Override
    protected void load(Context context) {
        ParseFile[] pictures = {picturePortrait, pictureLandscape};
        synchronized (this) {
            for (ParseFile picture : pictures) {
                if (picture != null) {
                    pendingPictures++;
                }
            }
        }
        if (pendingPictures == 0) {
            notifyInitialization(false);
            return;
        }
        for (ParseFile picture : pictures) {
            if (picture != null) {
                picture.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        onPictureDownloaded(e == null && data != null);
                    }
                });
            }
        }
    }

    private void onPictureDownloaded(boolean loaded) {
        boolean last;
        synchronized (this) {
            pictureLoaded |= loaded;
            pendingPictures--;
            last = pendingPictures == 0;
        }
        if (last) {
            notifyInitialization(pictureLoaded);
        }
    }
}
