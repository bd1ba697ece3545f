/*
 * Shows the full result list for one search category of one music source. startForSearch packs the
 * search term, source id and data type into the intent. onCreate checks that all three are present
 * and sets up the toolbar. It then picks a list fragment from the data type, reusing one already
 * registered under the same tag, and formats the title from the source name, category and search
 * term.
 */
package com.belberio.equalizerplus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.belberio.equalizerplus.fragments.AlbumListFragment;
import com.belberio.equalizerplus.fragments.ArtistListFragment;
import com.belberio.equalizerplus.fragments.PlaylistListFragment;
import com.belberio.equalizerplus.fragments.TrackListFragment;
import com.belberio.equalizerplus.util.MusicSourceNames;
import com.belberio.equalizerplusforandroidpro.R;

public class SearchDetailActivity extends BasePlayerActivity {

    protected Toolbar toolbar;

    /**
     * The second argument is stored as the search-term extra, which loadFragment and getTitle read
     * back as the query.
     */
    public static void startForSearch(Context context, String sourceName, int sourceId,
                                      int dataType) {
        Intent i = new Intent(context, SearchDetailActivity.class);

        i.putExtra("SearchDetailActivity.Extras.EXTRA_SEARCH", sourceName);
        i.putExtra("SearchDetailActivity.Extras.EXTRA_DATA_TYPE", dataType);
        i.putExtra("SearchDetailActivity.Extras.EXTRA_MUSIC_SOURCE_ID", sourceId);

        // Android requires a new-task flag when an activity is started from a context that is not
        // an Activity. From an Activity, the detail screen joins the caller's task.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_detail);

        // Runs before anything reads the extras, so a bad intent fails here with a message
        // pointing to startForSearch.
        checkExtras(getIntent());

        bindViews();

        // Must come before loadFragment, which sets the title through getSupportActionBar and
        // would find no action bar before setSupportActionBar.
        setupToolbar();
        loadFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected void checkExtras(Intent intent) {
        if (!intent.hasExtra("SearchDetailActivity.Extras.EXTRA_DATA_TYPE")
                || !intent.hasExtra("SearchDetailActivity.Extras.EXTRA_SEARCH")
                || !intent.hasExtra("SearchDetailActivity.Extras.EXTRA_MUSIC_SOURCE_ID")) {
            throw new IllegalArgumentException("Some extras are missing. Please use " +
                    "SearchDetailActivity#startForSearch()");
        }
    }

    protected void bindViews() {
        toolbar = findViewById(R.id.activity_search_detail_toolbar);
    }

    protected void loadFragment() {
        FragmentManager manager = getSupportFragmentManager();

        Intent intent = getIntent();

        // Extracting extras.
        String search = intent.getStringExtra("SearchDetailActivity.Extras.EXTRA_SEARCH");
        // The -1 default applies only if an extra is absent or not an int; as a data type it
        // reaches the throwing default below.
        int sourceId = intent.getIntExtra("SearchDetailActivity.Extras.EXTRA_MUSIC_SOURCE_ID", -1);
        int dataCategory = intent.getIntExtra("SearchDetailActivity.Extras.EXTRA_DATA_TYPE", -1);

        // Updating the title.
        String title = getTitle(sourceId, dataCategory, search);
        getSupportActionBar().setTitle(title);

        Fragment fragment;
        String fTag;

        // The 1xx and 5xx data types open the same lists.
        switch (dataCategory) {
            case 100:
            case 500: {
                // The tag joins category, source id and search term. For example, source 3
                // searching "jazz" gives "track3jazz", so a fragment the manager already holds for
                // the same query is reused instead of built again.
                fTag = "track" + sourceId + search;
                fragment = manager.findFragmentByTag(fTag);

                if (fragment == null) {
                    fragment = TrackListFragment.newInstance(sourceId, search);
                }

                break;
            }

            case 101:
            case 501: {
                fTag = "artist" + sourceId + search;
                fragment = manager.findFragmentByTag(fTag);

                if (fragment == null) {
                    fragment = ArtistListFragment.newInstance(sourceId, search);
                }

                break;
            }

            case 102:
            case 502: {
                fTag = "album" + sourceId + search;
                fragment = manager.findFragmentByTag(fTag);

                if (fragment == null) {
                    fragment = AlbumListFragment.newInstance(sourceId, search);
                }

                break;
            }

            case 103:
            case 503: {
                fTag = "playlist" + sourceId + search;
                fragment = manager.findFragmentByTag(fTag);

                if (fragment == null) {
                    fragment = PlaylistListFragment.newInstance(sourceId, search);
                }

                break;
            }

            default:
                throw new IllegalStateException("Unsupported data type. Found : " + dataCategory);
        }

        // replace swaps out whatever is in the container and records the chosen fragment under
        // fTag, which the lookup above finds next time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_search_detail_fragment_container, fragment, fTag)
                .commit();
    }

    protected void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Maps both numbering ranges to one string resource per category and formats it with the
     * source's display name and the search term. Unknown types throw, as they do in loadFragment.
     */
    protected String getTitle(final int sourceId, final int dataCategory, final String search) {
        String source = MusicSourceNames.getSourceName(this, sourceId);

        int resId;

        switch (dataCategory) {
            case 500:
            case 100:
                resId = R.string.activity_search_detail_title_track;
                break;

            case 501:
            case 101:
                resId = R.string.activity_search_detail_title_artist;
                break;

            case 502:
            case 102:
                resId = R.string.activity_search_detail_title_album;
                break;

            case 503:
            case 103:
                resId = R.string.activity_search_detail_title_playlist;
                break;

            default:
                String message = "Unsupported data type. Found : " + dataCategory;
                throw new IllegalStateException(message);
        }

        return getString(resId, source, search);
    }

    @Override
    protected int getPlayerSlidingPanelId() {
        return R.id.activity_search_detail_player_sliding_panel;
    }

    @Override
    protected int getSlidingUpPanelLayoutId() {
        return R.id.activity_search_detail_sliding_up_panel_layout;
    }
}
