/*
 * Fills a FileBrowserAdapter from a temporary folder with one storage-volume entry, two folders
 * and two audio files. It reads each row's displayed name and then taps two rows. The expected
 * list shows folders listed before files and sorted by name. The folder that is a volume root is
 * shown under the volume's label. The files are handed over in reverse order, so the result also
 * shows that the adapter sorts them itself.
 */
package com.belberio.equalizerplus.adapters;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.belberio.equalizerplus.util.StorageVolumes.StorageVolume;
import com.belberio.equalizerplusforandroidpro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The file browser lists a folder's sub-folders first, then its audio files, each by name, a
 * storage root under its volume's label; a tap reaches the folder or file listener.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserAdapterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsAFoldersEntries() throws Exception {
        File card = folder.newFolder("card");
        File rock = folder.newFolder("card", "rock");
        File jazz = folder.newFolder("card", "Jazz");
        File song = folder.newFile("card/b song.mp3");
        File intro = folder.newFile("card/A intro.ogg");

        FileBrowserAdapter adapter = new FileBrowserAdapter(RuntimeEnvironment.getApplication());
        // Registering rock as a volume with the label "SD card" is why its directory row shows
        // that label instead of "rock".
        adapter.setHierarchyEntries(Collections.singletonList(new StorageVolume(rock, "SD card")));
        adapter.setDirectories(new ArrayList<>(Arrays.asList(rock, jazz)));
        adapter.setAudioFiles(new ArrayList<>(Arrays.asList(song, intro)));
        // Both listeners append to one list, so the list records taps in the order they happened,
        // whichever kind they were.
        final List<File> taps = new ArrayList<>();
        adapter.setDirectoryClickListener(new FileBrowserAdapter.OnDirectoryClickListener() {
            @Override
            public void onDirectoryClick(File directory) {
                taps.add(directory);
            }
        });
        adapter.setFileClickListener(new FileBrowserAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(File audioFile) {
                taps.add(audioFile);
            }
        });

        ListView list = new ListView(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        // Rows 0 and 1 are folders and use the directory row's name view; rows 2 and 3 are files
        // and use the audio file row's name view.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = (TextView) adapter.getView(i, null, list).findViewById(
                    i < 2 ? R.id.row_directory_name : R.id.row_audio_file_name);
            names.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("Jazz", "SD card", "A intro.ogg", "b song.mp3"), names);

        // Row 0 is the Jazz folder, so this tap reaches the directory listener.
        adapter.getView(0, null, list).performClick();
        // Without an overflow listener, the overflow button acts as a tap on the file.
        adapter.getView(3, null, list).findViewById(R.id.row_audio_file_overflow).performClick();
        // One entry per tap: the folder from row 0, then the file from row 3 reached through its
        // overflow button.
        assertEquals(Arrays.asList(jazz, song), taps);
    }
}
