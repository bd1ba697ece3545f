/*
 * Pager adapter for the four library pages fixed by the FRAGMENT_ constants. It creates each
 * fragment on first request and caches it in the fragments array. It forwards Library load
 * completion to whichever of those fragments already exist and routes item selection to its
 * category. A selection for a page not yet created is stored and replayed when that page is
 * instantiated, and every created fragment gets the same music listener.
 */
package com.belberio.equalizerplus.library.ui;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.library.ILibraryListener;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomFragment;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomPagerAdapter;

public class LibraryPageAdapter extends CustomPagerAdapter implements
		ILibraryListener {

	/*
	 * Library list item : Musics, Artists, Albums, Playlists.
	 */
	public static final int FRAGMENT_MUSICS = 0;
	public static final int FRAGMENT_ARTISTS = 1;
	public static final int FRAGMENT_ALBUMS = 2;
	public static final int FRAGMENT_PLAYLISTS = 3;

	/**
	 * Page count given to the superclass, matching the four FRAGMENT_ indexes 0 to 3 used in
	 * titles and fragments.
	 */
	public static final int NUMBER_PAGE_LIBRARY = 4;

	/**
	 * Only one pending selection is kept; a later request for a page that does not exist yet
	 * overwrites the earlier one.
	 */
	private boolean needSelectItem;
	private int categorie;
	private int indexCategorie;

	private ILibraryFragmentListener listenerMusic;

	/* Constructor */
	public LibraryPageAdapter(FragmentManager fm, Context context,
			ILibraryFragmentListener musicsFragmentListener) {
		super(fm, context, NUMBER_PAGE_LIBRARY);

		this.listenerMusic = musicsFragmentListener;

		titles[FRAGMENT_MUSICS] = context.getString(R.string.fragment_library_musics_title);
		titles[FRAGMENT_ARTISTS] = context.getString(R.string.fragment_library_artists_title);
		titles[FRAGMENT_ALBUMS] = context.getString(R.string.fragment_library_albums_title);
		titles[FRAGMENT_PLAYLISTS] = context.getString(R.string.fragment_library_playlists_title);
	}

	@Override
	protected CustomFragment instantiateFragment(int position) {

		CustomFragment fragment = fragments[position];

		// Only the first request for a position creates a fragment; later calls return the cached
		// one.
		if (fragment == null) {
			switch (position) {

			case FRAGMENT_ARTISTS:
				fragment = fragments[position] = new LibraryArtistsFragment();
				break;

			case FRAGMENT_ALBUMS:
				fragment = fragments[position] = new LibraryAlbumsFragment();
				break;

			case FRAGMENT_PLAYLISTS:
				fragment = fragments[position] = new LibraryPlaylistsFragment();
				break;

			case FRAGMENT_MUSICS:
			// Any position other than 1, 2 or 3 gets a music fragment.
			default:
				fragment = fragments[position] = new LibraryMusicsFragment();
				break;
			}

			fragment.setContext(context);

			// setItemSelected(1, 4) before the artists page exists is stored; on creation it
			// reaches the fragment before onCreateView, so indexToOpen becomes 4 and artist 4
			// opens once the list is displayed.
			if (needSelectItem && position == categorie) {
				needSelectItem = false;
				setItemSelected(categorie, indexCategorie);
			}

			((LibraryFragment) fragment).setLibraryFragmentListener(listenerMusic);
		}

		return fragment;
	}

	public void setItemSelected(int categorie, int indexCategorie) {
		// Casting and indexing assume categorie is between 0 and 3.
		LibraryFragment fragment = (LibraryFragment) fragments[categorie];

		if (fragment != null) {
			fragment.setItemSelected(indexCategorie);
		} else {
			needSelectItem = true;
			this.categorie = categorie;
			this.indexCategorie = indexCategorie;
		}
	}

	/*
	 * ***************** IMPLEMENTS ILibraryListener ************************
	 */

	/* Called when the loader for Musics is finish */
	public void onLoadMusicsFinish() {

		// Pages not yet created are skipped; when created, they read already-loaded data from the
		// Library in onCreateView.
		if (fragments[FRAGMENT_MUSICS] != null) {
			((LibraryFragment) fragments[FRAGMENT_MUSICS]).onLoadFinish();
		}

	}

	/* Called when the loader for Artists is finish */
	public void onLoadArtistsFinish() {

		if (fragments[FRAGMENT_ARTISTS] != null) {
			((LibraryFragment) fragments[FRAGMENT_ARTISTS]).onLoadFinish();
		}

	}

	/* Called when the loader for Albums is finish */
	public void onLoadAlbumsFinish() {

		if (fragments[FRAGMENT_ALBUMS] != null) {
			((LibraryFragment) fragments[FRAGMENT_ALBUMS]).onLoadFinish();
		}

	}

	/* Called when the loader for Playlists is finish */
	public void onLoadPlaylistsFinish() {

		if (fragments[FRAGMENT_PLAYLISTS] != null) {
			((LibraryFragment) fragments[FRAGMENT_PLAYLISTS]).onLoadFinish();
		}

	}
}
