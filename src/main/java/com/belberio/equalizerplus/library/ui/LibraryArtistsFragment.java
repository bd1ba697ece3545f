/*
 * Shows the library's artists in one list and, when one is tapped, replaces it with a second list
 * of that artist's music under a header naming the artist. Both lists sit in the same layout. The
 * shown list gets MATCH_PARENT params and the hidden one gets 0x0, and musicsDisplay records which
 * one is up so the back key can return to the artists. Artist data comes from the Library
 * singleton, either in onCreateView when that category is already loaded or later in onLoadFinish.
 * Searches replace the displayed list but leave artistsList holding the full set. A selection
 * requested before the view exists is kept in indexToOpen and replayed once the list is displayed.
 */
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
import com.belberio.equalizerplus.library.data.Artist;
import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.image.BufferImage;
import com.belberio.equalizerplus.utils.ui.list.ICustomAbsListView;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

import java.util.ArrayList;

/* fragment of Artists Categorie */
public class LibraryArtistsFragment extends LibraryFragment {
	private static final String TAG = "LibraryArtistsFragment";

	/* Artists */
	private ICustomAbsListView listViewArtists = null;
	/**
	 * Full artist list from the Library; searches do not change it, so search cancel and the index
	 * lookup in onClickArtist use it.
	 */
	private ArrayList<IItemList> artistsList = null;

	private ICustomAbsListView listViewMusics = null;
	/**
	 * True while the music list covers the artist list; reset in onCreateView because a new view
	 * starts on the artists.
	 */
	private boolean musicsDisplay = false;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		musicsDisplay = false;

		/* Create the view */
		rootView = inflater.inflate(R.layout.fragment_library_artists,
				container, false);

		/* Init the lists view */
		listViewArtists = (ICustomAbsListView) rootView
				.findViewById(R.id.listViewArtists);
		listViewMusics = (ICustomAbsListView) rootView
				.findViewById(R.id.listViewMusics);

		/* Init the empty text and layout */
		noItem = (RelativeLayout) rootView.findViewById(R.id.noItem);
		noItemTextView = (TextView) rootView.findViewById(R.id.noItemTextView);

		/* Init the loader */
		loader = (ProgressBar) rootView.findViewById(R.id.loader);

		/* create the header of the musics list view */
		header = inflater.inflate(
				R.layout.library_custom_adaptateur_artist_header_layout, null,
				false);

		Library library = Library.getInstance();

		/* Categorie 1 : artists */
		if (library.isInit(LibraryPageAdapter.FRAGMENT_ARTISTS)) {
			artistsList = library.getArtistsForUI();
			displayListView(artistsList,
					getString(R.string.fragment_library_no_artist));
		}

		return rootView;
	}

	/* set the item selected */
	@Override
	public void setItemSelected(int indexSelection) {
		// Before onCreateView the list view is null, so the index is stored and displayListView
		// opens it once the list is loaded.
		if (listViewArtists == null) {
			indexToOpen = indexSelection;

		} else {
			indexToOpen = -1;

			// Indexes at or past the current count are dropped; with a null second list,
			// onClickArtist reads the artist straight from artistsList.
			if (indexSelection < listViewArtists.getCount()) {
				onClickArtist(indexSelection, artistsList, null);
			}

		}
	}

	/* Return false if we consume the onBackPressed Event */
	public boolean onBackPressed() {

		// Returning false tells the caller the back event was used to close the music list;
		// indexCategorie is cleared because no artist stays open.
		if (musicsDisplay) {
			indexCategorie = -1;
			hideMusics();
			return false;
		} else {
			return true;
		}
	}

	/* Load the musics for one Artist */
	private void loadMusicsForArtist(long artistId) {

		musicsList = Library.getInstance().getMusicsForArtistIdForUI(context,
				artistId);
		listViewMusics.loadItems(musicsList,
				R.layout.library_custom_adaptateur_music_layout, true);
		listViewMusics.setOnItemClickListener(new ItemMusicClickListener(
				LibraryPageAdapter.FRAGMENT_ARTISTS, musicsList));
	}

	/* Show the Music list */
	private void showMusics() {
		musicsDisplay = true;

		// Resizing to 0x0 hides the list while leaving its visibility for displayListView to use
		// for the empty state.
		listViewArtists
				.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		listViewMusics.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/* Hide the Music list */
	private void hideMusics() {

		musicsDisplay = false;

		listViewMusics.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		listViewArtists.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/* OnClick on an Artist */
	private void onClickArtist(int position,
			ArrayList<IItemList> artistOriginalList,
			ArrayList<IItemList> artistSecondList) {
		IItemList artist;

		BufferImage.resetBuffer();

		// When tapped in a displayed list, which may be search results, the artist comes from that
		// list and indexCategorie is its index in the full list; tapping the second search hit
		// that is the tenth artist overall gives 9.
		if (artistSecondList != null) {
			artist = artistSecondList.get(position);

			indexCategorie = artistOriginalList.indexOf(artist);
		} else {
			artist = artistOriginalList.get(position);

			indexCategorie = position;
		}

		// An artist missing from the full list makes indexOf return -1, which is clamped to 0.
		if (indexCategorie < 0) {
			indexCategorie = 0;
		}

		long artistId = artist.getId();

		// refresh the header for the new artist
		String artistText1 = artist.getText1();
		String artistText2 = artist.getText2();
		// The second header line gets the localized titles label appended after a space.
		artistText2 += " " + getString(R.string.fragment_library_titles);

		TextView text1 = (TextView) header.findViewById(R.id.textView1);
		TextView text2 = (TextView) header.findViewById(R.id.textView2);

		if (text1 != null) {
			text1.setText(artistText1);
		}
		if (text2 != null) {
			text2.setText(artistText2);
		}

		// Removing the shared header before adding it back keeps a single copy on the list when
		// artists are opened one after another.
		listViewMusics.removeHeaderView(header);
		listViewMusics.clear();
		listViewMusics.addHeaderView(header);

		loadMusicsForArtist(artistId);

		showMusics();
	}

	/* Display the list, or the empty box if no item */
	private void displayListView(ArrayList<IItemList> list, String text) {

		loader.setVisibility(View.GONE);

		if (list == null || list.isEmpty()) {
			listViewArtists.setVisibility(View.INVISIBLE);
			noItem.setVisibility(View.VISIBLE);
			noItemTextView.setText(text);
		} else {
			listViewArtists.setVisibility(View.VISIBLE);
			noItem.setVisibility(View.INVISIBLE);

			// Any freshly displayed list, from loading, search or cancel, starts on the artists,
			// with any open music list closed.
			hideMusics();

			listViewArtists.loadItems(list,
					R.layout.library_custom_adaptateur_artist_layout, true);
			listViewArtists.setOnItemClickListener(new OnArtistClickListener(
					list));

			// setItemSelected resets indexToOpen before opening, so this replay runs only once.
			if (indexToOpen != -1) {
				setItemSelected(indexToOpen);
			}
		}
	}

	/*
	 * Called when the loader of the Library is finish
	 */
	@Override
	public void onLoadFinish() {
		LogUtils.logInfo(TAG, "start");

		// The list is read on the calling thread and only the view update is posted; after
		// onDestroy clears activity, nothing is posted.
		artistsList = Library.getInstance().getArtistsForUI();

		if (activity != null) {
			Runnable runTemp = new Runnable() {

				@Override
				public void run() {
					// The fragment may be detached between posting and running, and getString and
					// the views need it attached.
					if (isAdded()) {
						displayListView(artistsList,
								getString(R.string.fragment_library_no_artist));
					}
				}
			};

			activity.runOnUiThread(runTemp);
		}

	}

	/* Called when a search query is launch */
	@Override
	public void onSearch(Activity activity, String query) {
		indexToOpen = -1;
		indexCategorie = -1;

		Library library = Library.getInstance();

		// The search runs on the calling thread; its converted result is displayed without
		// touching artistsList, so cancel restores the full list.
		final ArrayList<Artist> result = library.searchArtists(context, query);

		// update the UI in UI thread
		final String queryToDisplay = query;

		Runnable runTemp = new Runnable() {
			public void run() {
				if (isAdded()) {
					displayListView(
							LibraryUtils.convertEToItemsList(result),
							getString(R.string.fragment_library_search_no_artist)
									+ " " + queryToDisplay + ".");
				}
			}
		};

		activity.runOnUiThread(runTemp);
	}

	/* Called When the search is cancel */
	@Override
	public void onSearchCancel() {
		indexToOpen = -1;
		indexCategorie = -1;

		if (isAdded()) {
			displayListView(artistsList,
					getString(R.string.fragment_library_no_artist));
		}
	}

	/* OnClick on an Artist of the list */
	class OnArtistClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<IItemList> artists;

		public OnArtistClickListener(ArrayList<IItemList> list) {
			artists = list;
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {

			// Passing both lists lets onClickArtist take the artist from the list that was tapped
			// and its index from the full list.
			onClickArtist(position, artistsList, artists);
		}

	}
}
