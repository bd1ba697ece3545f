package com.belberio.equalizerplus.library.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.library.Library;
import com.belberio.equalizerplus.library.data.Playlist;
import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.image.BufferImage;
import com.belberio.equalizerplus.utils.ui.list.ICustomAbsListView;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

import java.util.ArrayList;

/**
 * Shows the playlists and, once one is picked, the musics of that playlist in a second list. The
 * two lists take turns filling the screen.
 */
public class LibraryPlaylistsFragment extends LibraryFragment implements ILibraryFragmentSearchListener {

	// Custom tag
	private final static String TAG = "LibraryPlaylistsFragment";

	// View
	private View rootView;
	private ICustomAbsListView listViewPlaylists;
	private ICustomAbsListView listViewMusics;

	// Boolean
	private boolean musicsDisplay;

	// Playlists list
	private ArrayList<IItemList> playlistsList;

	/**
	 * Playlists are shown here only if the library has already loaded section 3. Otherwise
	 * onLoadFinish fills the list later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Init
		musicsDisplay = false;

		// Display
		rootView = inflater.inflate(R.layout.fragment_library_playlists, container, false);

		// Set views
		listViewPlaylists = (ICustomAbsListView) rootView.findViewById(R.id.listViewPlaylists);
		listViewMusics = (ICustomAbsListView) rootView.findViewById(R.id.listViewMusics);
		noItem = (RelativeLayout) rootView.findViewById(R.id.noItem);
		noItemTextView = (TextView) rootView.findViewById(R.id.noItemTextView);
		loader = (ProgressBar) rootView.findViewById(R.id.loader);

		// Initialisation of the header
		this.header = inflater.inflate(R.layout.library_custom_adaptateur_playlist_header_layout, null, false);

		// Library
		Library library = Library.getInstance();

		// Check if library is init (3: playlists)
		if (library.isInit(LibraryPageAdapter.FRAGMENT_PLAYLISTS)) {

			// Set Playlists List
			playlistsList = library.getPlaylistsForUI();

			// Display list view
			this.displayListView(this.playlistsList, this.getString(R.string.fragment_library_no_playlist));
		}

		return rootView;
	}

	/**
	 * Before the views exist, the position is stored in indexToOpen and displayListView replays
	 * it. After that, a position past the list count is ignored.
	 */
	@Override
	public void setItemSelected(int position) {

		// Check listViewPlaylists
		if (listViewPlaylists == null) {
			// Save indexToOpen
			indexToOpen = position;
		} else {
			// Reset indexToOpen
			indexToOpen = -1;

			// Playlists list have the position
			if (position < listViewPlaylists.getCount()) {
				// On click playlist
				onClickPlaylist(position, this.playlistsList, null);
			}
		}
	}

	/**
	 * Returns false while a playlist's musics are shown, so Back first goes back to the playlists.
	 * True lets the main frame hide the search view.
	 */
	@Override
	public boolean onBackPressed() {

		// The main frame must hide the research view ?
		boolean hideResearch = true;

		// Check if music display
		if (musicsDisplay) {
			hideResearch = false;

			// Reset indexCategorie
			indexCategorie = -1;

			hideMusics();
		}

		// Return
		return hideResearch;
	}

	/**
	 * A null or empty list shows the noItem panel with textIfEmpty instead of the list.
	 */
	private void displayListView(ArrayList<IItemList> listToDisplay, String textIfEmpty) {

		// Set loader
		loader.setVisibility(View.GONE);

		// Check listToDisplay is empty
		if (listToDisplay != null && !listToDisplay.isEmpty()) {
			// Any open playlist is closed first, so new items never appear behind an old musics
			// list.
			listViewPlaylists.setVisibility(View.VISIBLE);
			noItem.setVisibility(View.INVISIBLE);

			// Hide Musics
			hideMusics();

			// Init playlists list and the listener
			listViewPlaylists.loadItems(listToDisplay, R.layout.library_custom_adaptateur_playlist_layout, true);
			this.listViewPlaylists.setOnItemClickListener(new OnPlaylistClickListener(listToDisplay));

			// Check if indexToOpen is set
			if (indexToOpen != -1) {
				this.setItemSelected(indexToOpen);
			}
		} else {
			listViewPlaylists.setVisibility(View.INVISIBLE);
			noItem.setVisibility(View.VISIBLE);
			noItemTextView.setText(textIfEmpty);
		}
	}

	/**
	 * The playlists are always cached here. They are shown only if an activity is present and the
	 * fragment is still added when the posted Runnable runs on the UI thread.
	 */
	@Override
	public void onLoadFinish() {
		LogUtils.logInfo(TAG, "start");

		// Set the playlists list
		this.playlistsList = Library.getInstance().getPlaylistsForUI();

		// Check activity
		if (activity != null) {
			// Re display the list view onto the activity thread
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Check if is add to the activity
					if (isAdded()) {
						displayListView(playlistsList, getString(R.string.fragment_library_no_playlist));
					}
				}
			});
		}
	}

	/**
	 * Loads musics in the list view for an playlist id.
	 * 
	 * @param playlistId
	 *            the playlist id
	 */
	private void loadMusicsForPlaylist(long playlistId) {
		// Get musics list
		musicsList = Library.getInstance().getMusicsForPlaylistIdForUI(context, playlistId);

		// Init musics list and the listener (3: playlists section)
		listViewMusics.loadItems(musicsList, R.layout.library_custom_adaptateur_music_layout, true);
		this.listViewMusics.setOnItemClickListener(new ItemMusicClickListener(LibraryPageAdapter.FRAGMENT_PLAYLISTS, musicsList));
	}

	/**
	 * Shows the musics list view.
	 */
	private void showMusics() {
		musicsDisplay = true;
		// The hidden list is given a 0x0 layout instead of a changed visibility.
		listViewPlaylists.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		listViewMusics.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Hides the musics list view.
	 */
	private void hideMusics() {
		musicsDisplay = false;
		listViewMusics.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		listViewPlaylists.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Loads musics for search or select item.
	 * 
	 * @param position
	 *            position of the selected playlist
	 * @param originalPlaylists
	 *            the full playlists list
	 * @param playlists
	 *            the displayed (filtered) playlists list, or null
	 */
	private void onClickPlaylist(int position, ArrayList<IItemList> originalPlaylists, ArrayList<IItemList> playlists) {
		// Reset BufferImage
		BufferImage.resetBuffer();

		IItemList playlistSelected = null;

		// With a filtered list, position indexes the displayed list. indexCategorie is mapped back
		// to the full list, and indexOf gives -1 when the item is not there, which is clamped to 0
		// below.
		if (playlists != null) {
			playlistSelected = playlists.get(position);
			indexCategorie = originalPlaylists.indexOf(playlistSelected);
		} else {
			playlistSelected = originalPlaylists.get(position);
			indexCategorie = position;
		}

		// Check if indexCategorie is negative
		if (indexCategorie < 0) {
			indexCategorie = 0;
		}

		// Get data
		long id = playlistSelected.getId();

		// Reset all for the list
		listViewMusics.removeHeaderView(header);
		listViewMusics.clear();
		listViewMusics.addHeaderView(header);

		// Launch loadMusicsForPlaylist, which sets the playlist's count shown in the info
		loadMusicsForPlaylist(id);

		String title = playlistSelected.getText1();
		String info = playlistSelected.getText2() + " " + getString(R.string.fragment_library_titles);

		// Header
		TextView textView1 = (TextView) header.findViewById(R.id.textView1);
		TextView textView2 = (TextView) header.findViewById(R.id.textView2);

		// Set title and info
		if (textView1 != null) {
			textView1.setText(title);
		}
		if (textView2 != null) {
			textView2.setText(info);
		}

		// Show Musics
		showMusics();
	}

	/**
	 * Listener used to manage user click on an item.
	 */
	class OnPlaylistClickListener implements AdapterView.OnItemClickListener {

		private ArrayList<IItemList> playlists = null;

		public OnPlaylistClickListener(ArrayList<IItemList> playlists) {
			this.playlists = playlists;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The full cached list and the list this listener was built with are passed together.
			// With no filter they are the same list, so indexOf returns the clicked position.
			onClickPlaylist(position, playlistsList, this.playlists);
		}
	}

	/**
	 * The search runs on the calling thread and only the display is posted to the UI thread.
	 * indexToOpen is set to -1 so that no pending selection reopens over the results.
	 */
	@Override
	public void onSearch(Activity activity, final String value) {
		// Reset indexCategorie and indexToOpen
		this.indexToOpen = -1;
		this.indexCategorie = -1;

		// Get filtered playlists
		Library library = Library.getInstance();
		final ArrayList<Playlist> playlists = library.searchPlaylists(super.context, value);

		// Re display the list view onto the activity thread
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Check if is add to the activity
				if (isAdded()) {
					displayListView(LibraryUtils.convertEToItemsList(playlists), getString(R.string.fragment_library_search_no_playlist)
							+ " " + value + ".");
				}
			}
		});
	}

	/**
	 * Clears any pending selection and shows the cached full list again.
	 */
	@Override
	public void onSearchCancel() {
		// Reset indexCategorie and indexToOpen
		this.indexToOpen = -1;
		this.indexCategorie = -1;

		// Check if is add to the activity
		if (this.isAdded()) {
			// Display the full list
			this.displayListView(this.playlistsList, this.getString(R.string.fragment_library_no_playlist));
		}
	}
}
