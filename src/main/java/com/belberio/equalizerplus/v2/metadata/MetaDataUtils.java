/*
 * Helpers for tag editing: comparing field text with null and empty treated alike, rejecting
 * formats by file extension, and writing tags. writeMetadata reads the file with jaudiotagger and
 * sets each non-empty value on the file's tag, or on a new ID3v2.4 tag if it has none. It then
 * commits the tag to disk and asks the media scanner to re-read the file. Read and write failures
 * are logged and reported as false rather than thrown.
 */
package com.belberio.equalizerplus.v2.metadata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.util.Preconditions;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v24Tag;

public class MetaDataUtils {
    private static final String TAG = "MetaDataUtils";

    /**
     * @return True if both Strings are equal. Null and empty Strings are considered equal.
     */
    static boolean isSameText(String input, String previous) {
        // Example: (null, "") and ("", null) count as equal and ("a", "a") is equal, but ("a",
        // "A") is not, since equals is case-sensitive.
        if (input == null) {
            return previous == null || previous.isEmpty();
        } else if (previous == null) {
            return input.isEmpty();
        } else {
            return input.equals(previous);
        }
    }

    /**
     * @return 1 if the tags of this file format can't be edited, 0 otherwise.
     */
    static int checkFormat(String localPath) {
        Preconditions.checkNotNull(localPath);

        // Lowercasing makes the extension check case-insensitive; only the end of the path is
        // matched, so a path without one of the three extensions returns 0.
        String localPathLower = localPath.toLowerCase();
        if (localPathLower.endsWith(".aac")
                || localPathLower.endsWith(".wav")
                || localPathLower.endsWith(".m4a")) {
            return 1;
        } else {
            return 0;
        }
    }

    private static void notifyMediaScanner(Context context, File file) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(file);
        // The scan broadcast with a file URI asks the media scanner to index the file again, so
        // other apps see the new tags.
        Uri uri = Uri.fromFile(file);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Returns true only after a successful commit. Null or empty arguments leave the existing tag
     * values untouched, so this method cannot clear a tag.
     */
    public static boolean writeMetadata(Context context, File file, String title,
                                        String artist, String album,
                                        String genre) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(file);

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(artist) && TextUtils.isEmpty(album)
                && TextUtils.isEmpty(genre)) {
            // Nothing to write, so the file is not opened.
            return false;
        }

        if (!file.exists()) {
            return false;
        }

        AudioFile audioFile = null;
        try {
            // Read exceptions are caught and logged, which leaves audioFile null; the check below
            // turns that into false.
            audioFile = AudioFileIO.read(file);
        } catch (CannotReadException | TagException | IOException | InvalidAudioFrameException
                | ReadOnlyFileException e) {
            Log.i(TAG, "Cannot read file.", e);
        }

        if (audioFile == null) {
            Log.i(TAG, "audioFile == null");
            return false;
        }

        Tag tag = audioFile.getTag();
        if (tag == null) {
            // setTag below attaches this new tag before the commit.
            tag = new ID3v24Tag();
        }

        try {
            if (!TextUtils.isEmpty(title)) {
                tag.setField(FieldKey.TITLE, title);
            }
            if (!TextUtils.isEmpty(artist)) {
                tag.setField(FieldKey.ARTIST, artist);
            }
            if (!TextUtils.isEmpty(album)) {
                tag.setField(FieldKey.ALBUM, album);
            }
            if (!TextUtils.isEmpty(genre)) {
                tag.setField(FieldKey.GENRE, genre);
            }
            audioFile.setTag(tag);
            // commit writes the tag to the file on disk; a write failure goes to the catch and
            // skips the scanner broadcast.
            audioFile.commit();
        } catch (FieldDataInvalidException | CannotWriteException e) {
            Log.i(TAG, "Cannot write metadata.", e);
            return false;
        }

        // Reached only after a successful commit.
        notifyMediaScanner(context, file);

        return true;
    }
}
