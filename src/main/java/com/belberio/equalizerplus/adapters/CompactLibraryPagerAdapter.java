/*
 * Supplies a view pager with list fragments built on demand from their position, and keeps the
 * shared scroll listener on whichever page the pager treats as primary. The pager calls
 * setPrimaryItem as pages settle, which moves the listener from the previous page to the new one.
 * destroyItem sets it to null on pages the pager removes. currentPage is the only state carried
 * between these calls.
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
import com.belberio.equalizerplus.fragments.PlaylistListFragment;
import com.belberio.equalizerplus.fragments.TrackListFragment;
import com.belberio.equalizerplusforandroidpro.R;

/**
 * Four pages in fixed order: tracks, artists, albums, playlists, all built for the same sourceId.
 * The switches in getPageTitle and getItem and the count in getCount must stay in step.
 */
public class CompactLibraryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held as the application context, which is all getString needs, so the adapter keeps no
     * reference to the calling activity.
     */
    protected final Context context;

    protected final int sourceId;

    protected final AbsListView.OnScrollListener scrollListener;

    protected BaseListFragment currentPage;

    public CompactLibraryPagerAdapter(Context context, int sourceId, AbsListView.OnScrollListener scrollListener, FragmentManager fragmentManager) {
        super(fragmentManager);

        this.context = context.getApplicationContext();
        this.sourceId = sourceId;
        this.scrollListener = scrollListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // The type check lets any other page object pass through untouched; a BaseListFragment has
        // its listener set to null, so only pages the pager still holds can keep one.
        if (object instanceof BaseListFragment) {
            ((BaseListFragment) object).setScrollListener(null);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.page_title_tracks);

            case 1:
                return context.getString(R.string.page_title_artists);

            case 2:
                return context.getString(R.string.page_title_albums);

            case 3:
                return context.getString(R.string.page_title_playlists);

            default:
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The pager repeats this call for the same page, so the identity check limits the
        // hand-over to real page changes. The old page is cleared first, so at most one page holds
        // scrollListener at a time.
        if (currentPage != object) {
            if (currentPage != null) {
                currentPage.setScrollListener(null);
            }

            currentPage = (BaseListFragment) object;
            currentPage.setScrollListener(scrollListener);
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return TrackListFragment.newInstance(sourceId);

            case 1:
                return ArtistListFragment.newInstance(sourceId);

            case 2:
                return AlbumListFragment.newInstance(sourceId);

            case 3:
                return PlaylistListFragment.newInstance(sourceId);

            // Positions arrive in the range 0 to getCount() - 1, so this throw only fires if the
            // count and the cases drift apart.
            default:
                throw new IllegalArgumentException("Unsupported position : " + position);
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

}
