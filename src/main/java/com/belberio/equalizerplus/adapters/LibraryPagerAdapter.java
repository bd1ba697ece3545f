/*
 * Drives the main library pager: it builds six fragments on demand from their position and keeps
 * one shared scroll listener on whichever page the pager marks as primary. Where the compact pager
 * takes a sourceId from its caller, the track, artist, album and playlist pages here are all
 * created with 0, and the recent-activity and genre pages take no argument. setPrimaryItem moves
 * the listener between pages, and destroyItem sets it to null on removed pages. currentPage is the
 * only state kept between calls.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belberio.equalizerplus.fragments.AlbumListFragment;
import com.belberio.equalizerplus.fragments.ArtistListFragment;
import com.belberio.equalizerplus.fragments.BaseListFragment;
import com.belberio.equalizerplus.fragments.GenreListFragment;
import com.belberio.equalizerplus.fragments.PlaylistListFragment;
import com.belberio.equalizerplus.fragments.RecentActivityFragment;
import com.belberio.equalizerplus.fragments.TrackListFragment;
import com.belberio.equalizerplusforandroidpro.R;

/**
 * Six pages in fixed order: recent activity, tracks, artists, albums, genres, playlists. The
 * switches in getPageTitle and getItem and the count 6 in getCount must stay in step.
 */
public class LibraryPagerAdapter extends FragmentStatePagerAdapter {

    protected final Context context;

    protected final AbsListView.OnScrollListener scrollListener;

    protected BaseListFragment currentPage;

    public LibraryPagerAdapter(Context context, AbsListView.OnScrollListener scrollListener, FragmentManager fragmentManager) {
        super(fragmentManager);

        // The application context is enough for getString, and the adapter then holds no reference
        // to the calling activity.
        this.context = context.getApplicationContext();
        this.scrollListener = scrollListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        if (object instanceof BaseListFragment) {
            ((BaseListFragment) object).setScrollListener(null);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.page_title_recent_activity);

            case 1:
                return context.getString(R.string.page_title_tracks);

            case 2:
                return context.getString(R.string.page_title_artists);

            case 3:
                return context.getString(R.string.page_title_albums);

            case 4:
                return context.getString(R.string.page_title_genres);

            case 5:
                return context.getString(R.string.page_title_playlists);

            default:
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // ViewPager repeats this call for the same page, so the identity check limits the
        // hand-over to real page changes. Clearing the old page first means at most one page holds
        // scrollListener.
        if (currentPage != object) {
            if (currentPage != null) {
                currentPage.setScrollListener(null);
            }

            // The cast requires the page that becomes primary to be a BaseListFragment; any other
            // page type makes this line throw a ClassCastException.
            currentPage = (BaseListFragment) object;
            currentPage.setScrollListener(scrollListener);
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return RecentActivityFragment.newInstance();

            case 1:
                return TrackListFragment.newInstance(0);

            case 2:
                return ArtistListFragment.newInstance(0);

            case 3:
                return AlbumListFragment.newInstance(0);

            case 4:
                return GenreListFragment.newInstance();

            case 5:
                return PlaylistListFragment.newInstance(0);

            // Positions arrive in the range 0 to getCount() - 1, so this only throws if the count
            // and the cases drift apart.
            default:
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }

    @Override
    public int getCount() {
        return 6;
    }

}
