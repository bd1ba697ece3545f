/*
 * Hosts the library pages in a ViewPager and drives their search and back handling. onCreate
 * builds the pager, opens the page and item named by intent extras, and registers with UIManager,
 * while onResume and onPause tie the page adapter to Library updates. Each query typed in the
 * action bar SearchView goes to the current page on a single worker thread, and an empty query or
 * collapsing the view cancels search on every attached page. Choosing music hands the list to
 * PlayerManager and closes the activity.
 */
package com.belberio.equalizerplus.library.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.library.Library;
import com.belberio.equalizerplus.library.data.Music;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomActionBarActivity;
import com.belberio.equalizerplus.utils.ui.actionbar.OnFragmentNavigationListener;
import com.belberio.equalizerplus.utils.ui.actionbar.OnPageChangeListener;
import com.belberio.equalizerplus.utils.ui.list.IItemList;
import com.belberio.sdk.libappli.activities.IActivityManaged;
import com.belberio.sdk.libappli.activities.UIManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LibraryActivity extends CustomActionBarActivity implements ILibraryFragmentListener, IActivityManaged,OnFragmentNavigationListener {

    private static final String TAG = "LibraryActivity";

    public static final String TAG_CATEGORIE = "categorie";
    public static final String TAG_INDEX_CATEGORIE = "indexCategorie";
    public static final String TAG_SEARCH_QUERY = "searchQuery";

    private SearchView searchView = null;
    /**
     * True while a non-empty query is applied; onBackPressed uses it to cancel search instead of
     * finishing.
     */
    private boolean searchEnable = false;
    /**
     * One worker serves every search; it is shut down in onDestroy.
     */
    private final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentNavigationListener = this;

        Intent intent = getIntent();
        // The defaults are page 0, and -1, which means no item to preselect.
        int categorie = intent.getIntExtra(TAG_CATEGORIE, 0);
        int indexCategorie = intent.getIntExtra(TAG_INDEX_CATEGORIE, -1);

        initUI();
        initActionBar();

        // Must follow initUI, which creates viewPager and pagerAdapter.
        viewPager.setCurrentItem(categorie);
        if (indexCategorie != -1) {
            ((LibraryPageAdapter) pagerAdapter).setItemSelected(categorie, indexCategorie);
        }

        // ACTION BAR
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);

        UIManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchExecutor.shutdown();

        UIManager.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Library notifies the adapter only while the activity is resumed; onPause unregisters the
        // same adapter.
        Library.getInstance().register((LibraryPageAdapter)pagerAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Library.getInstance().unregister((LibraryPageAdapter)pagerAdapter);
    }

	@Override
    protected void initUI() {
		setContentView(R.layout.activity_library);

        pagerAdapter = new LibraryPageAdapter(getSupportFragmentManager(), this, this);

        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(new OnPageChangeListener(getSupportActionBar(),pagerAdapter));
        viewPager.setAdapter(pagerAdapter);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library_activity_menu, menu);

        MenuItem itemSearch = (MenuItem) menu.findItem(R.id.search);
        // Collapsing the search action cancels search on every page.
        MenuItemCompat.setOnActionExpandListener(itemSearch, new OnMenuActionListener());

        searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        // A null action view leaves search without a query listener.
        if (searchView != null) {
            searchView.setOnQueryTextListener(new OnQueryListener());
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        LogUtils.logInfo(TAG, "onOptionsItemSelected");

        boolean result;
        switch (mi.getItemId()) {
            // Home/up behaves like back, so it first closes an open sub-list or search.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(mi);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        LogUtils.logInfo(TAG, "onBackPressed");

        // The current page handles back first and returns true only if it did nothing; e.g. the
        // albums page with a track list open hides it and returns false, so neither search nor the
        // activity is touched.
        LibraryFragment f = (LibraryFragment)pagerAdapter.getItem(viewPager.getCurrentItem());
        if(f.onBackPressed()) {
			if(searchEnable) {
				cancelSearch();
			} else {
                finish();
			}
		}
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean result;
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                LogUtils.logInfo(TAG, "onKeyDown");
                // Returns false after handling back through onBackPressed rather than passing the
                // key to the superclass.
                result = false;
                onBackPressed();
                break;
            default:
                result = super.onKeyDown(keycode, e);
        }

        return result;
    }

    @Override
    public void onLoadMusic(ArrayList<IItemList> listMusics,int categorie,int indexCategorie,int indexSelected,boolean shuffle){
        // Items are converted to Music before PlayerManager loads them, and the library closes
        // once the list is handed over.
        ArrayList<Music> listMusicsE = LibraryUtils.convertItemsListToE(listMusics);
        PlayerManager.getInstance().loadCurrentList(this, listMusicsE, categorie, indexCategorie, indexSelected, shuffle,true);
        finish();
    }

    @Override
    public void destroyActivity() {
        finish();
    }

    @Override
    public void onNaturalFragmentNavigation(int fragmentPosition, Bundle fragmentArgs) {
        // Switching pages reruns the current query on the new page; an empty query cancels search
        // instead.
        if (searchView != null) {
            String query = searchView.getQuery().toString();

            performSearch(query);
        }
    }

    @Override
    public void onManualFragmentNavigation(int fragmentPosition, Bundle fragmentArgs) {}

    /**
     * Returns true when a search was queued; a null or empty query, e.g. the text cleared to
     * empty, cancels search on all pages and returns false.
     */
    private boolean performSearch(String query) {
        boolean search = true;

        if (query != null && !query.isEmpty()) {
            searchEnable = true;
            final String fquery = query;
            // The page is looked up here, on the UI thread. Every text change queues a search on
            // one worker thread, so the results come in the order typed; each page posts its
            // results back to the UI thread itself.
            int currentPage = viewPager.getCurrentItem();
            final Fragment fragment = pagerAdapter.getItem(currentPage);
            searchExecutor.execute(new Runnable() {
                public void run() {
                    // Attachment is checked on the worker when the task runs, not when it is
                    // queued.
                    if (fragment != null && fragment.isAdded()) {
                        ((ILibraryFragmentSearchListener)fragment).onSearch(LibraryActivity.this, fquery);
                    }
                }
            });
        } else {
            cancelSearch();
            search = false;
        }

        return search;
    }

    private void cancelSearch() {
        // Runs on the calling thread and walks every adapter position, skipping pages that come
        // back null or are not attached.
        for(int i=0; i<pagerAdapter.getCount(); i++)  {
            Fragment fragment = pagerAdapter.getItemNoInstantiate(i);
            if (fragment != null && fragment.isAdded()) {
                ((ILibraryFragmentSearchListener)fragment).onSearchCancel();
            }
        }
        // Cleared after the loop so the next back press finishes the activity.
        searchEnable = false;
    }

    private class OnQueryListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing and submitting both go through performSearch, so results update on each
            // keystroke.
            return performSearch(newText);
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return performSearch(query);
        }
    }

    private class OnMenuActionListener implements MenuItemCompat.OnActionExpandListener {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Returning true lets the search view expand, and the collapse handler below also
            // returns true.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            cancelSearch();
            return true;
        }
    }
}
