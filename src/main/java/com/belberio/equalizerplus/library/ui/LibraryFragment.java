/*
 * Base for the library category fragments. It holds the views and state that subclasses fill in:
 * the empty-state box, loader, list header and music list. It keeps the activity set in onAttach
 * and cleared in onDestroy. Its inner click listener turns a tap on a music row into a single
 * onLoadMusic call on the listener set through setLibraryFragmentListener, passing the category
 * and the indexCategorie stored by the subclass.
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
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.image.BufferImage;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomFragment;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

import java.util.ArrayList;

public abstract class LibraryFragment extends CustomFragment implements
		ILibraryFragmentSearchListener {

	private static final String TAG = "LibraryFragment";
	protected ArrayList<IItemList> musicsList;

	protected ILibraryFragmentListener listenerMusic;

	protected View header;
	protected TextView noItemTextView;
	protected RelativeLayout noItem;
	protected ProgressBar loader;

	/**
	 * Index of the open item within its category, -1 when none; the artists fragment sets it on
	 * opening an artist, and the music listener sets it from the row id in category 0.
	 */
	protected int indexCategorie = -1;
	/**
	 * Selection requested before the list view exists; -1 means none is pending.
	 */
	protected int indexToOpen = -1;

	/* Activity of this fragment */
	protected Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/* Create the view */
		View rootView = inflater.inflate(R.layout.fragment_library_musics,
				container, false);

		return rootView;
	}

	/* Called when the Fragment is attached to its Activity */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	public void onDestroy() {
		super.onDestroy();

		// Clearing it makes subclass onLoadFinish skip posting UI work after destruction.
		activity = null;
	}

	/* Add a listener to load a Music */
	public void setLibraryFragmentListener(ILibraryFragmentListener listenerMusic) {
		this.listenerMusic = listenerMusic;
	}

	/* Return false if we consume the onBackPressed Event */
	public boolean onBackPressed() {
		// Default of true means back is not consumed here.
		return true;
	}

	/* set the item selected */
	public void setItemSelected(int indexSelection) {
	}

	@Override
	public void becomeVisible() {
		// The shared image buffer is reset each time this page is shown.
		BufferImage.resetBuffer();
	}

	/*
	 * Called when the loader of the Library is finish
	 */
	public abstract void onLoadFinish();

	/*
	 * ***************** INTERN CLASS
	 * *********************************************
	 */

	/* When a music is click */
	class ItemMusicClickListener implements AdapterView.OnItemClickListener {

		private static final String TAG = "ItemMusicClickListener";
		private ArrayList<IItemList> musics = null;
		private int categorie;

		public ItemMusicClickListener(int categorie,
				ArrayList<IItemList> musics) {
			this.categorie = categorie;
			this.musics = musics;
		}

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			LogUtils.logInfo(TAG, "ItemMusicClickListener : " + id);

			// An id of -1 is reported as emptyList, then clamped to 0 so the listener never gets a
			// negative index.
			boolean emptyList = id == -1;
			id = Math.max(id, 0);

			/* Categorie 0 : musics */
			if (categorie == 0) {
				indexCategorie = (int) id;
			}

			// Without a listener the tap only logs.
			if (listenerMusic != null) {
				listenerMusic.onLoadMusic(musics, categorie, indexCategorie,
						(int) id, emptyList);
			}
		}

	}

}
