/*
 * Shows every music in the library in a single list topped by a fixed header, or an empty box with
 * a message when there is nothing to show. The list comes from the Library singleton in
 * onCreateView if music is already loaded, otherwise from onLoadFinish once loading ends. Searches
 * show their results in place while musicsList keeps the full list for onSearchCancel. Taps go to
 * the shared ItemMusicClickListener under category 0, and a selection requested before the view
 * exists is replayed after the list appears.
 */
package com.belberio.equalizerplus.library.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.library.Library;
import com.belberio.equalizerplus.library.data.Music;
import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.ui.list.ICustomAbsListView;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

import java.util.ArrayList;

/* fragment of Musics Categorie */
public class LibraryMusicsFragment extends LibraryFragment implements
		ILibraryFragmentSearchListener {
	private static final String TAG = "LibraryMusicsFragment";

	/* Musics */
	private ICustomAbsListView listViewMusics = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/* Create the view */
		View rootView = inflater.inflate(R.layout.fragment_library_musics,
				container, false);

		/* Init the list view */
		listViewMusics = (ICustomAbsListView) rootView
				.findViewById(R.id.listViewMusics);

		/* Init the empty text and layout */
		noItem = (RelativeLayout) rootView.findViewById(R.id.noItem);
		noItemTextView = (TextView) rootView.findViewById(R.id.noItemTextView);

		/* Init the loader */
		loader = (ProgressBar) rootView.findViewById(R.id.loader);

		/* When the fragment is create, can display the list */
		Library library = Library.getInstance();

		/* create the header list view */
		header = inflater.inflate(
				R.layout.library_custom_adaptateur_music_header_layout, null,
				false);
		// The header is added once per view; reloads in displayListView keep it.
		listViewMusics.addHeaderView(header);

		/* Categorie 0 : musics */
		if (library.isInit(LibraryPageAdapter.FRAGMENT_MUSICS)) {
			musicsList = library.getMusicsForUI();
			displayListView(musicsList,
					getString(R.string.fragment_library_no_music));
		}

		return rootView;
	}

	/* set the item selected */
	public void setItemSelected(int indexSelection) {
		// Before onCreateView the index is stored in indexToOpen, and displayListView applies it
		// after loading.
		if (listViewMusics == null) {
			indexToOpen = indexSelection;

		} else {
			indexToOpen = -1;

			if (indexSelection < listViewMusics.getCount()) {
				// This only scrolls the list to the row; nothing is played.
				listViewMusics.setSelection(indexSelection);
			}
		}
	}

	/* Display the list, or the empty box if no item */
	private void displayListView(ArrayList<IItemList> list, String text) {

		// This is also reached from onSearchCancel, where the fragment may be detached, and the
		// views and strings need it attached.
		if (isAdded()) {
			loader.setVisibility(View.GONE);

			if (list == null || list.isEmpty()) {
				listViewMusics.setVisibility(View.INVISIBLE);
				noItem.setVisibility(View.VISIBLE);
				noItemTextView.setText(text);
			} else {
				listViewMusics.setVisibility(View.VISIBLE);
				noItem.setVisibility(View.INVISIBLE);

				listViewMusics.loadItems(list,
						R.layout.library_custom_adaptateur_music_layout, true);
				// FRAGMENT_MUSICS is 0, so the listener records the tapped row id as
				// indexCategorie.
				listViewMusics.setOnItemClickListener(new ItemMusicClickListener(
						LibraryPageAdapter.FRAGMENT_MUSICS, list));

				if (indexToOpen != -1) {
					setItemSelected(indexToOpen);
				}
			}
		}
	}

	/*
	 * Called when the loader of the Library is finish
	 */
	@Override
	public void onLoadFinish() {
		LogUtils.logInfo(TAG, "start");

		// Read on the calling thread; only the view update is posted, and only while activity is
		// set.
		musicsList = Library.getInstance().getMusicsForUI();

		if (activity != null) {
			Runnable runTemp = new Runnable() {

				@Override
				public void run() {
					if (isAdded()) {
						displayListView(musicsList,
								getString(R.string.fragment_library_no_music));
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

		// The search runs on the calling thread, and its result is displayed without replacing
		// musicsList.
		final ArrayList<Music> result = library.searchMusics(context, query);

		// update the UI in UI thread
		final String queryToDisplay = query;

		Runnable runTemp = new Runnable() {
			public void run() {
				if (isAdded()) {
					displayListView(
							LibraryUtils.convertEToItemsList(result),
							getString(R.string.fragment_library_search_no_music)
									+ " " + queryToDisplay + ".");
				}
			}
		};

		// Posted through the activity passed in, not the stored field.
		activity.runOnUiThread(runTemp);
	}

	/* Called When the search is cancel */
	@Override
	public void onSearchCancel() {
		indexToOpen = -1;
		indexCategorie = -1;

		if (isAdded()) {
			displayListView(musicsList,
					getString(R.string.fragment_library_no_music));
		}
	}
}
