/*
 * Drives the metadata editor under Robolectric on a real file in the app's files directory. One
 * helper writes untagged audio frames and builds a library track for that file from a one-row
 * cursor. Another starts the editor the way a library row does and builds the captured intent into
 * an activity. One test checks that a blanked field blocks saving and leaves the file as written,
 * then that a full edit writes the tags, shows the success toast, finishes and broadcasts a scan.
 * The other checks that an .m4a name opens the editor locked.
 */
package com.belberio.equalizerplus.v2.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.belberio.equalizerplusforandroidpro.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.library.item.SongItem;

/**
 * The metadata editor, opened on a local track as a library row's "edit metadata" does: changed
 * tags go into the file and the media scanner is told; a changed field left blank is refused; a
 * format whose tags can't be edited locks the fields.
 */
@RunWith(RobolectricTestRunner.class)
public class MetaDataEditionActivityTest {

    /**
     * Twenty frames of FRAME_SIZE bytes make an 8340-byte file. The blank-title check compares the
     * file against this length to show that nothing was written.
     */
    private static final int FRAMES = 20;
    private static final int FRAME_SIZE = 417;

    private final Application app = RuntimeEnvironment.getApplication();

    /** A local track whose file holds silent MPEG-1 Layer III frames (128 kb/s, 44.1 kHz), no tag. */
    private SongItem track(File file) throws IOException {
        // Only the first three bytes of the frame are set and the rest stay zero. The same array
        // is written FRAMES times.
        byte[] frame = new byte[FRAME_SIZE];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < FRAMES; i++) {
                out.write(frame);
            }
        }
        SongItem song = new SongItem();
        // The row mirrors a media store audio row. The _data column carries the written file's
        // path, which is the file the editor tags and the scan broadcast names.
        try (MatrixCursor row = new MatrixCursor(new String[] { "_id", "title", "_data", "duration",
                "artist", "artist_id", "album", "album_id", "title_key" })) {
            row.addRow(new Object[] { 1, "Old Title", file.getPath(), 10000, "Old Artist", 2, "Old Album", 3, "old" });
            // A new cursor sits before its first row, so it must be moved onto the row before
            // readFromCursor can read it.
            row.moveToFirst();
            song.readFromCursor(row, false);
        }
        return song;
    }

    private MetaDataEditionActivity open(SongItem song) {
        // startForLocalTrack only starts an activity on the application. The intent is therefore
        // taken back from the shadow and built into a real activity, and setup runs that activity
        // through to resumed.
        MetaDataEditionActivity.startForLocalTrack(app, song);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MetaDataEditionActivity.class, intent).setup().get();
    }

    private static EditText field(MetaDataEditionActivity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    @Test
    public void changedTagsGoIntoTheFileAndABlankChangeIsRefused() throws Exception {
        File file = new File(app.getFilesDir(), "song.mp3");
        MetaDataEditionActivity screen = open(track(file));
        EditText title = field(screen, R.id.activity_meta_data_edition_title);
        assertEquals("Old Title", title.getText().toString());

        // Clearing the title makes a changed field blank. The save click must keep the screen
        // open, move focus to the title and leave the file at its written length.
        title.setText("");
        screen.findViewById(R.id.activity_meta_data_edition_fab).performClick();
        assertFalse(screen.isFinishing());
        assertTrue(title.isFocused());
        assertEquals(FRAMES * FRAME_SIZE, file.length());

        title.setText("New Title");
        field(screen, R.id.activity_meta_data_edition_artist).setText("New Artist");
        field(screen, R.id.activity_meta_data_edition_album).setText("New Album");
        field(screen, R.id.activity_meta_data_edition_genres).setText("Jazz");
        screen.findViewById(R.id.activity_meta_data_edition_fab).performClick();

        // With all four fields changed the save must succeed: the toast shows the success string
        // and the screen finishes.
        assertEquals(app.getString(R.string.activity_meta_data_edition_toast_succeeded), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Reading the file back with jaudiotagger proves the tags went into the file itself, not
        // only into the track object.
        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("New Title", tag.getFirst(FieldKey.TITLE));
        assertEquals("New Artist", tag.getFirst(FieldKey.ARTIST));
        assertEquals("New Album", tag.getFirst(FieldKey.ALBUM));
        assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
        // The first broadcast the app sent must be the media scanner request, and it must name the
        // same file URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
    }

    @Test
    public void anM4aFileIsShownLocked() throws Exception {
        // Only the name's extension differs from the first test. That alone must disable the title
        // and genres fields, hide the save button and show the not-supported notice.
        MetaDataEditionActivity screen = open(track(new File(app.getFilesDir(), "song.m4a")));

        assertFalse(field(screen, R.id.activity_meta_data_edition_title).isEnabled());
        assertFalse(field(screen, R.id.activity_meta_data_edition_genres).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_meta_data_edition_fab).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_meta_data_edition_not_supported).getVisibility());
    }
}
