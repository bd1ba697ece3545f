/*
 * Lets the user browse storage folders, list the audio files in them and play those files or queue
 * them. onCreate picks a start folder and hands it to navigateToFolder. navigateToFolder saves the
 * folder as the last one opened, rebuilds the breadcrumb popup and parentFolder, fills the list
 * adapter and refreshes the options menu. Back navigation and breadcrumb clicks pop
 * navigationStack to bring back the scroll position saved when a child folder was entered. Clicked
 * files are matched to library tracks by path; when no match is found, a TrackItem is built from
 * the file's own metadata.
 */
package com.belberio.equalizerplus.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;

import app.model.App;
import app.library.LocalMusicSource;
import app.library.item.SongItem;
import app.model.Track;

import com.belberio.equalizerplus.adapters.FileBrowserAdapter;
import com.belberio.equalizerplus.adapters.HierarchyDropDownAdapter;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.dialogs.DialogCallbacks;
import com.belberio.equalizerplus.model.TrackItem;
import com.belberio.equalizerplus.util.AdapterAttacher;
import com.belberio.equalizerplus.util.StorageVolumes;
import com.belberio.equalizerplus.util.StorageVolumes.StorageVolume;
import com.belberio.equalizerplus.v2.metadata.MetaDataEditionActivity;
import com.belberio.equalizerplusforandroidpro.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * This activity let user browse their file system.
 */
public class FolderNavigationActivity extends BasePlayerActivity implements FileBrowserAdapter.OnDirectoryClickListener,
        FileBrowserAdapter.OnFileClickListener, FileBrowserAdapter.OnFileOverflowListener, PopupMenu.OnMenuItemClickListener,
        DialogCallbacks.DialogCallbackListener {

    /**
     * A placeholder folder for the top level that lists every storage volume. navigateToFolder and
     * populateFolderList never read it from disk; navigateToFolder's checks recognise it by
     * reference identity.
     */
    private static final File ROOT_FOLDER = new File("root");

    private TextView titleView;
    private HierarchyDropDownAdapter breadcrumbAdapter;
    private ListView folderListView;
    private FileBrowserAdapter folderAdapter;
    private SharedPreferences preferences;
    /**
     * Each entry holds the path and list scroll state of a folder the user left by entering a
     * child folder. Entries are pushed in onDirectoryClick and popped in restoreScrollPosition.
     */
    private Stack<NavigationEntry> navigationStack;
    /**
     * currentFolder is the folder now listed. parentFolder is the target of Back, as worked out by
     * rebuildBreadcrumbs; it is null at the top, so Back then leaves the activity.
     */
    private File parentFolder, currentFolder;

    private AdapterAttacher listController;

    /**
     * The track whose overflow popup was opened last; onMenuItemClick and editSelectedMetaData act
     * on it.
     */
    private Track selectedTrack;

    /**
     * One retriever is reused by every findTrack call; each call resets its data source before
     * reading tags.
     */
    private MediaMetadataRetriever metadataRetriever;

    /**
     * Only storage volumes whose directory exists, filled once in onCreate; with exactly one
     * volume, ROOT_FOLDER is never reached by walking up.
     */
    private List<StorageVolume> musicFolders;

    /**
     * Loaded once when the activity is created; findTrack scans it to match a file path to a
     * library song.
     */
    private List<Track> libraryTracks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_navigation);
        Toolbar toolbar = findViewById(R.id.activity_folder_navigation_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar(); // get a reference for the toolbar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        navigationStack = new Stack<>();

        breadcrumbAdapter = new HierarchyDropDownAdapter(this);

        titleView = findViewById(R.id.activity_folder_navigation_title);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        libraryTracks = ((LocalMusicSource) App.getInstance(this).getMusicSource(0))
                .fetchAllTracks(0).getResultList();

        metadataRetriever = new MediaMetadataRetriever();

        // The breadcrumb popup drops down from the title view; choosing an entry jumps straight to
        // that ancestor folder.
        final ListPopupWindow folderPopup = new ListPopupWindow(this);
        folderPopup.setAdapter(breadcrumbAdapter);
        folderPopup.setAnchorView(titleView);
        folderPopup.setModal(true);
        // Below Lollipop, a fixed horizontal offset from resources is applied to the popup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final int horizontalPadding = getResources()
                    .getDimensionPixelSize(R.dimen.activity_folder_navigation_list_popup_menu_horizontal_offset);
            folderPopup.setHorizontalOffset(horizontalPadding);
        }
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File baseEntry = breadcrumbAdapter.getItem(position);
                navigateToFolder(baseEntry);
                // Runs after navigation so that currentFolder already points at the chosen
                // ancestor, whose saved scroll state is then looked up.
                restoreScrollPosition();
                folderPopup.dismiss();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderPopup.show();
            }
        });

        folderListView = findViewById(R.id.activity_folder_navigation_list_view);
        View emptyView = findViewById(R.id.activity_folder_navigation_empty_view);

        folderAdapter = new FileBrowserAdapter(this);
        folderAdapter.setDirectoryClickListener(this);
        folderAdapter.setFileClickListener(this);
        folderAdapter.setFileOverflowListener(this);

        listController = AdapterAttacher.attachAdapter(this, folderListView, folderAdapter);

        folderListView.setEmptyView(emptyView);
        // Cover images are turned off while the list moves and turned back on once it settles. The
        // adapter is refreshed only when covers were actually off, so an idle event with covers
        // already on triggers no redraw.
        folderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    folderAdapter.setShowCovers(false);
                } else {
                    if (!folderAdapter.isShowCovers()) {
                        folderAdapter.setShowCovers(true);
                        folderAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        musicFolders = new ArrayList<>();
        // Volumes whose directory is missing or is not a directory are left out of the list, the
        // breadcrumbs and the root listing.
        for (StorageVolume volume : StorageVolumes.getStorageVolumes()) {
            File volumeDir = volume.getFile();
            if (volumeDir.exists() && volumeDir.isDirectory()) {
                musicFolders.add(volume);
            }
        }
        String directoryPath = preferences.getString("FolderNavigationActivity.Keys.KEY_LAST_DIRECTORY_LOADED_PATH", null);
        File directoryToLoad = directoryPath != null ? new File(directoryPath) : null;
        // The start folder is the saved path if it still exists. Otherwise it is the only volume
        // when there is exactly one, else the ROOT_FOLDER level that lists all volumes.
        if (directoryToLoad == null || !directoryToLoad.exists()) {
            if (musicFolders.size() == 1) {
                directoryToLoad = musicFolders.get(0).getFile();
            } else {
                directoryToLoad = ROOT_FOLDER;
            }
        }
        // The entries are set before navigateToFolder runs, because the title, the parent lookup
        // and the root listing all read musicFolders.
        folderAdapter.setHierarchyEntries(musicFolders);
        breadcrumbAdapter.setEntries(musicFolders);
        navigateToFolder(directoryToLoad);
    }

    @SuppressLint("NewApi")
    private void navigateToFolder(File target) {
        // ROOT_FOLDER is compared by reference, so only the constant itself skips the existence
        // and directory checks; any other missing or non-directory target throws.
        if (target != ROOT_FOLDER && (target == null || !target.exists())) {
            throw new IllegalStateException("Directory does not exist. " + (target == null ? "null" : target.getPath()));
        }
        if (target != ROOT_FOLDER && !target.isDirectory()) {
            throw new IllegalStateException("Not a directory. " + target.getPath());
        }

        // Opening the folder already shown returns early, so nothing is saved, rebuilt or
        // reloaded. A caller's later restoreScrollPosition still runs.
        if (currentFolder != null && currentFolder.equals(target)) {
            return;
        }
        currentFolder = target;

        // Update title
        String newTitle = target.getName();
        // A folder that is the root directory of a volume is titled with the volume's label, not
        // its file name.
        for (StorageVolume storageSpace : musicFolders) {
            String currentFolderPath = currentFolder.getAbsolutePath();
            if (currentFolderPath.equals(storageSpace.getFile().getAbsolutePath())) {
                newTitle = storageSpace.getLabel();
                break;
            }
        }
        titleView.setText(newTitle);

        // Save last directory loaded
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FolderNavigationActivity.Keys.KEY_LAST_DIRECTORY_LOADED_PATH", currentFolder.getPath());
        editor.apply();

        // The breadcrumbs are rebuilt before the list is filled, and the menu is invalidated last,
        // so onCreateOptionsMenu reads the new folder's audio files.
        rebuildBreadcrumbs(target);
        populateFolderList(target);

        supportInvalidateOptionsMenu();
    }

    /**
     * Explore the files of target and update the folder adapter accordingly.
     *
     * @param target The directory to open and read.
     */
    private void populateFolderList(File target) {
        List<File> directories = new ArrayList<>();
        List<File> audioFiles = new ArrayList<>();
        // At the top level, the rows are the volume directories themselves, with no audio files.
        if (target.equals(ROOT_FOLDER)) {
            for (StorageVolume storageSpace : musicFolders) {
                directories.add(storageSpace.getFile());
            }
        } else {
            File[] list = target.listFiles();
            File file;
            // listFiles gives null when the folder cannot be read, so such a folder shows as
            // empty.
            if(list != null){
                for(File aList : list){
                    file = aList;
                    if(file.isDirectory()){
                        directories.add(file);
                    }else{
                        try {
                            // Files are sorted by the extension of their URL string alone. Only
                            // types starting with "audio/" are kept, and files the MIME map does
                            // not know are left out.
                            URL url = file.toURI().toURL();
                            String fileType = getMimeType(url.toString());
                            if(fileType != null && fileType.startsWith("audio/")) {
                                audioFiles.add(file);
                            }
                        } catch (MalformedURLException e) {
                            Log.e("FolderNavigationAct", "populateFolderAdapter Error", e);
                        }
                    }
                }
            }
        }

        folderAdapter.setDirectories(directories);
        folderAdapter.setAudioFiles(audioFiles);
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Takes whatever follows the last dot in the string. For "file:/sdcard/Music/a.mp3", index is
     * one past the dot and the extension is "mp3", which the platform map resolves to an audio
     * type. A string with no dot gives index 0 and returns null.
     */
    public static String getMimeType(String url) {
        String extension, type = null;
        int index = url.lastIndexOf('.') + 1;
        if(index > 0 && index <= url.length()) {
            extension = url.substring(index, url.length());
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Rebuild the breadcrumb entries from the given directory up to the top folder.
     * Also update parentFolder.
     */
    private void rebuildBreadcrumbs(File currentDirectory) {
        // Collects the folder and then each ancestor given by getParentFolder, so the list runs
        // from deepest to top. Example with two volumes: Music, then the volume root, then
        // ROOT_FOLDER.
        List<File> hierarchy = new ArrayList<>();

        hierarchy.add(currentDirectory);
        File hierarchyFolder = currentDirectory;
        while ((hierarchyFolder = getParentFolder(hierarchyFolder)) != null) {
            hierarchy.add(hierarchyFolder);
        }

        // A hierarchy of one entry means the folder has no parent, so Back will exit. Otherwise
        // the entry just above the current folder becomes the Back target.
        if (hierarchy.size() <= 1) {
            parentFolder = null;
        } else {
            parentFolder = hierarchy.get(1); // index 0 is the current directory
        }

        breadcrumbAdapter.clear();
        // The entries are added in reverse, so the breadcrumb popup lists the top level first and
        // the current folder last.
        for (int i = hierarchy.size() - 1; i >= 0; i--) {
            breadcrumbAdapter.add(hierarchy.get(i));
        }
    }

    private File getParentFolder(File childFolder) {
        if (childFolder == null) {
            return null;
        }
        if (childFolder.equals(ROOT_FOLDER)) {
            return null;
        }

        // A volume's root directory leads up to ROOT_FOLDER only when several volumes exist. With
        // a single volume the walk stops there, so that volume acts as the top.
        for (StorageVolume storageSpace : musicFolders) {
            String childFolderPath = childFolder.getAbsolutePath();
            if (childFolderPath.equals(storageSpace.getFile().getAbsolutePath())) {
                if (musicFolders.size() != 1) { // Several folders registered
                    return ROOT_FOLDER;
                } else {
                    return null;
                }
            }
        }

        // A folder inside no known volume walks up the real file system until getParentFile gives
        // null at the file-system root.
        File parentFolder = childFolder.getParentFile(); // return null if not found
        if (parentFolder != null && parentFolder.isDirectory()) {
            return parentFolder;
        }
        return null;
    }

    private void restoreScrollPosition() {
        String folderPath = currentFolder.getPath();
        // Entries are popped until one matches the current folder's path, and any deeper entries
        // above it are thrown away. If nothing matches, the stack ends empty and the list keeps
        // its scroll position.
        while (!navigationStack.isEmpty()) {
            final NavigationEntry entry = navigationStack.pop();
            if (folderPath.equals(entry.getPath())) {
                // Posted to the list so the saved state is applied after the adapter change from
                // populateFolderList.
                folderListView.post(new Runnable() {
                    @Override
                    public void run() {
                        folderListView.onRestoreInstanceState(entry.getListState());
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open player panel is collapsed first. Only when it is already collapsed does Back
        // climb to the parent folder, or leave the activity at the top.
        if (!slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (parentFolder != null) {
            navigateToFolder(parentFolder);
            restoreScrollPosition();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // show menu only when the folder contains files
        List<File> audioFiles = folderAdapter.getAudioFiles();
        // Play all and add all appear only when the listed folder has audio files. The menu is
        // rebuilt on each navigation through supportInvalidateOptionsMenu.
        if (audioFiles != null && !audioFiles.isEmpty()) {
            menu.add(Menu.NONE, R.id.menu_folder_navigation_activity_play_all, Menu.NONE,
                    R.string.menu_folder_navigation_activity_play_all);
            menu.add(Menu.NONE, R.id.menu_folder_navigation_activity_add_all, Menu.NONE,
                    R.string.menu_folder_navigation_activity_add_all);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow behaves exactly like Back, including collapsing the player panel
        // first.
        if (itemId == android.R.id.home) {
            // Navigate back to parent folder if available
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_folder_navigation_activity_play_all) {
            playAllInFolder();
            return true;
        } else if (itemId == R.id.menu_folder_navigation_activity_add_all) {
            addAllInFolderToQueue();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDirectoryClick(File directory) {
        // The state is saved before navigating, while currentFolder still names the folder being
        // left. Entering a child does not restore any scroll position.
        if (currentFolder != null) {
            NavigationEntry entry = new NavigationEntry(currentFolder.getPath(), folderListView.onSaveInstanceState());
            navigationStack.push(entry);
        }
        navigateToFolder(directory);
    }

    @Override
    public void onFileClick(File file) {
        Track track = findTrack(file);
        // Files whose metadata cannot be read give no track, and the click does nothing.
        if(track != null) {
            PlayerManager.requireInstance().insertAndPlayTrack(track);
            slidingPanel.expandPanel();
        }
    }

    @Override
    public void onFileOverflowClick(File file, View view) {
        // Stored in a field so that onMenuItemClick, called later by the popup, acts on this
        // track.
        selectedTrack = findTrack(file);
        if(selectedTrack != null) {
            final PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.getMenuInflater().inflate(R.menu.popup_music_library, popupMenu.getMenu());
            // Only library songs get the playlist and metadata entries; tracks built from file
            // metadata get the base popup menu alone.
            if (selectedTrack instanceof SongItem) {
                popupMenu.getMenu().add(Menu.NONE, R.id.popup_music_add_to_playlist, 100,
                        getString(R.string.popup_music_add_to_playlist));
                popupMenu.getMenu().add(Menu.NONE, R.id.popup_music_edit_meta_data, 200,
                        R.string.popup_music_edit_meta_data);
            }
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.popup_music_play_now) {
            PlayerManager.requireInstance().insertAndPlayTrack(selectedTrack);
            slidingPanel.expandPanel();
            return true;
        } else if (itemId == R.id.popup_music_play_next) {
            PlayerManager.requireInstance().enqueueTrack(selectedTrack);
            return true;
        } else if (itemId == R.id.popup_music_add_to_current_queue) {
            PlayerManager.requireInstance().appendTrack(selectedTrack);
            return true;
        } else if (itemId == R.id.popup_music_add_to_playlist) {
            // This entry is only added for SongItem tracks in onFileOverflowClick, so the check
            // guards against a popup reached in some other way.
            if (!(selectedTrack instanceof SongItem)) {
                throw new IllegalArgumentException("Only local track can be added to playlist. Found: " + selectedTrack);
            }
            AddToPlaylistDialog.newInstance((SongItem) selectedTrack).show(getSupportFragmentManager(), null);
            return true;
        } else if (itemId == R.id.popup_music_edit_meta_data) {
            editSelectedMetaData();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The attacher is refreshed on each resume and released before the activity is destroyed.
        listController.refresh();
    }

    @Override
    protected void onDestroy() {
        listController.release();
        super.onDestroy();
    }

    private void editSelectedMetaData() {
        // The caller reaches this only through the edit entry, which is added just for SongItem
        // tracks.
        if (!(selectedTrack instanceof SongItem)) {
            throw new IllegalArgumentException("Only local track can be edited (Meta data). Found: " + selectedTrack);
        }
        MetaDataEditionActivity.startForLocalTrack(this, (SongItem) selectedTrack);
    }

    private void addAllInFolderToQueue() {
        List<Track> albumTracks = getFolderTracks();
        PlayerManager playerManager = PlayerManager.requireInstance();
        playerManager.appendTracks(albumTracks);
    }


    private void playAllInFolder() {
        List<Track> albumTracks = getFolderTracks();
        PlayerManager playerManager = PlayerManager.requireInstance();
        // The queue is replaced before playback starts, so startCurrentTrack plays from the new
        // folder list.
        playerManager.replaceTrackList(albumTracks);
        playerManager.startCurrentTrack();
    }

    private List<Track> getFolderTracks() {
        // Files that give no track are skipped, so the result may be shorter than the file list;
        // the order follows the adapter's audio files.
        if (folderAdapter == null) {
            return Collections.emptyList();
        }
        List<File> audioFiles = folderAdapter.getAudioFiles();

        List<Track> folderTracks = new ArrayList<>(audioFiles.size());
        for (int i = 0, imax = audioFiles.size(); i < imax; i++) {
            File audioFile = audioFiles.get(i);
            Track track = findTrack(audioFile);
            if (track != null) {
                folderTracks.add(track);
            }
        }

        return folderTracks;
    }

    @Override
    protected int getSlidingUpPanelLayoutId() {
        return R.id.activity_folder_navigation_sliding_up_panel_layout;
    }

    @Override
    protected int getPlayerSlidingPanelId() {
        return R.id.activity_folder_navigation_player_sliding_panel;
    }

    /**
     * Looks for the library song whose music URL equals this file's path, by a linear scan that
     * stops at the first match. Each library entry is cast to SongItem. When none matches, a
     * TrackItem is built from the file's URI and its embedded tags. The title falls back to the
     * file name, and a RuntimeException while reading gives null.
     */
    private Track findTrack(File file){
        String filePath = file.getPath();
        SongItem foundSong = null;
        int sizeMax = libraryTracks.size();
        int i = 0;
        for(;i < sizeMax; i++) {
            SongItem song = (SongItem) libraryTracks.get(i);
            if (filePath.equals(song.getMusicUrl())) {
                foundSong = song;
                break;
            }
        }
        Track track;
        if(foundSong == null) {
            try {
                metadataRetriever.setDataSource(file.getAbsolutePath());
                String title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if(title == null) {
                    title = file.getName();
                }
                String url = file.toURI().toString();
                track = new TrackItem(url, title,
                        metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                        metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), null,
                        metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
            catch (RuntimeException ex) {
                track = null;
                Log.e("FolderNavigationAct", "mMediaMetadataRetriever.setDataSource might have failed.", ex);
            }
        }
        else
            track = foundSong;
        return track;
    }

    /**
     * A struct used to store scroll position when entering a directory and restore it when coming back.
     */
    private static class NavigationEntry {
        /**
         * The folder's path, compared with currentFolder's path when popping the stack.
         */
        private final String path;
        /**
         * The ListView state taken by onSaveInstanceState, handed back to onRestoreInstanceState.
         */
        private final Parcelable listState;

        public NavigationEntry(String path, Parcelable listState) {
            this.path = path;
            this.listState = listState;
        }

        public String getPath() {
            return path;
        }

        public Parcelable getListState() {
            return listState;
        }
    }

}
