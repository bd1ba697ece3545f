/*
 * Builds and drives the side navigation drawer: a list of music sources, then entries for apps,
 * support, about and settings, under a header that holds a progress bar. The host activity calls
 * setUp after the view exists; setUp builds the adapter, links an ActionBarDrawerToggle to the
 * toolbar and opens the drawer on first use. Source and product listeners, registered in onAttach
 * and removed in onDetach, rebuild the list through refreshItems, which finds the current
 * selection again by matching items rather than positions. Clicks and source loss go through
 * selectPosition, which moves the highlight, closes the drawer and reports to the activity through
 * NavigationCallbacks.
 */
package com.belberio.equalizerplus.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import app.model.App;
import app.model.SourceListener;
import app.model.AsyncResult;

import com.belberio.equalizerplus.adapters.MenuItemAdapter;
import com.belberio.equalizerplus.model.DrawerItem;
import com.belberio.equalizerplus.model.ProductManager;
import com.belberio.equalizerplus.model.SourceDrawerItem;
import com.belberio.equalizerplus.util.FeatureFlags;
import com.belberio.equalizerplus.util.MusicSourceNames;
import com.belberio.equalizerplus.util.PresetHooks;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {

	private NavigationCallbacks callbacks;
	private DrawerLayout drawerLayout;
	private View drawerContainer;
	private MenuItemAdapter adapter;
	private ListView listView;

	private ActionBarDrawerToggle drawerToggle;
	private ProgressBar progressBar;

	/**
	 * Persisted under "navigation_drawer_learned"; while false and not restored from saved state,
	 * setUp opens the drawer by itself.
	 */
	private boolean userLearnedDrawer;
	/**
	 * True only when onActivityCreated got a Bundle, so the drawer is not opened automatically
	 * again after a recreation.
	 */
	private boolean fromSavedState;
	/**
	 * Adapter index of the highlighted row, not counting the list header; onSourceDisconnected
	 * sets it to -1 to force a new selection.
	 */
	private int selectedPosition;

	/**
	 * Kept by reference so refreshItems can find the same entry again after the list is rebuilt.
	 */
	private DrawerItem selectedItem;

	/**
	 * @param position the position to select.
	 */
	private void selectPosition(int position) {
		// A click on the header arrives as -1 (list position 0 minus one header). A click on the
		// row already selected only closes the drawer and sends no callback.
		if (selectedPosition == position || position <= -1) {
			if (drawerLayout != null) {
				drawerLayout.closeDrawer(drawerContainer);
			}
			return;
		}

		DrawerItem item = adapter.getItem(position);

		// Entries built with enabled false leave the highlight where it is, but the callback below
		// still runs for them.
		if(item.isEnabled()) {
			selectedPosition = position;

			adapter.setSelectedPosition(selectedPosition);
			selectedItem = adapter.getItem(selectedPosition);
		}
		
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(drawerContainer);
		}
		
		if(callbacks != null) {
			callbacks.onDrawerItemSelected(item);
		}
	}

	@SuppressLint("NewApi")
	private void refreshItems() {
		adapter.clear();
		// ArrayAdapter.addAll exists only from API 11, so older devices add the items one at a
		// time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adapter.addAll(buildItems());
		} else {
			for (DrawerItem item : buildItems()) {
				adapter.add(item);
			}
		}

		// Positions change when the list is rebuilt, so the old selection is searched for.
		// Example: sources 0, 3, 5 with 5 selected at index 2; after source 3 goes, 5 is found at
		// index 1 and selectedPosition becomes 1. If nothing matches, selectedPosition and
		// selectedItem keep their old values.
		for (int i = 0; i < adapter.getCount(); i++) {
			DrawerItem item = adapter.getItem(i);
			if (isSameItem(selectedItem, item)) {
				selectedItem = item;
				selectedPosition = adapter.getPosition(item);
				adapter.setSelectedPosition(selectedPosition);
				break;
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Two nulls count as equal. Non-source items match on id alone; source items also need equal
	 * source ids.
	 */
	private boolean isSameItem(DrawerItem i1, DrawerItem i2) {
		if (i1 == null && i2 == null) {
			return true;
		}

		if (i1 == null || i2 == null) {
			return false;
		}

		// Every SourceDrawerItem is built with id -50, so the device ids below are what tell
		// sources apart.
		if (i1.getId() != i2.getId()) {
			return false;
		}

		if (!(i1 instanceof SourceDrawerItem)) {
			return true;
		}

		SourceDrawerItem s1 = (SourceDrawerItem) i1;
		SourceDrawerItem s2 = (SourceDrawerItem) i2;
		if (s1.getDevice().getId() != s2.getDevice().getId()) {
			return false;
		}

		return true;
	}

	private ActionBar getActionBarHelper() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Posted 5000 ms after the drawer opens to hide the header's progress bar.
	 */
	private Runnable hideProgressRunnable = new Runnable() {
		@Override
		public void run() {
			progressBar.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Listener registration below is undone in onDetach, so each attach adds the listeners
			// once.
			callbacks = (NavigationCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}

		App.getInstance().addListener(dataSetListener);
		ProductManager.getInstance().addListener(productListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);

		// The restored position is only read by setUp, which must therefore run after this method.
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			fromSavedState = true;
		} else {
			selectedPosition = 0;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		listView = view.findViewById(R.id.fragment_navigation_drawer_list);
		// Inflated with the list as parent for layout params but not attached; it is added as a
		// header here, before setUp sets the adapter, since older ListView versions need headers
		// added first.
		View header = inflater.inflate(R.layout.fragment_navigation_drawer_header, listView, false);
		progressBar = header.findViewById(R.id.fragment_navigation_drawer_header_progress_bar);

		listView.addHeaderView(header);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting the header count turns list positions into adapter indices.
				selectPosition(position - listView.getHeaderViewsCount());
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops a pending hide so it cannot run against a view that is gone.
		progressBar.removeCallbacks(hideProgressRunnable);
	}

	@Override
	public void onDetach() {
		App.getInstance().removeListener(dataSetListener);
		// Nulled so selectPosition and onDrawerClosed stop reporting once the activity is
		// detached.
		this.callbacks = null;
		ProductManager.getInstance().removeListener(productListener);
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes presses on the home/hamburger button to open or close the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle refresh its indicator after the configuration changes.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected_navigation_drawer_position", selectedPosition);
	}

	/**
	 * Needs listView from onCreateView, an AppCompatActivity host with a support action bar, and
	 * fragmentId naming the drawer container view in the activity.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		drawerContainer = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		adapter = new MenuItemAdapter(getActionBarHelper().getThemedContext(), buildItems());
		adapter.setSelectedPosition(selectedPosition);
		// Stored so refreshItems can match this entry after later rebuilds.
		selectedItem = adapter.getItem(selectedPosition);

		listView.setAdapter(adapter);

		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		ActionBar actionBar = getActionBarHelper();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, toolbar, R.string.fragment_navigation_drawer_open, R.string.fragment_navigation_drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				if (FeatureFlags.isFeatureEnabled()) {
					try {
						// If this throws IllegalStateException, the discovery service is started
						// from the drawer's context instead.
						App.getInstance().startDiscovery(5000);
					} catch (IllegalStateException e) {
						App.getInstance().startDiscoveryService(drawerView.getContext());
					}

					// Removing the pending hide first restarts the 5000 ms timer, so the bar stays
					// visible for the full time after the latest opening.
					progressBar.removeCallbacks(hideProgressRunnable);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.postDelayed(hideProgressRunnable, 5000);
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// The drawer can close after the fragment has been removed, when getActivity would
				// return null.
				if (!isAdded()) {
					return;
				}

				if (!userLearnedDrawer) {
					userLearnedDrawer = true;
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
				}

				// Rebuilds the options menu now that the drawer no longer covers the screen.
				getActivity().supportInvalidateOptionsMenu();

				if (callbacks != null) {
					callbacks.onDrawerClosed();
				}
			}


		};

		if (!userLearnedDrawer && !fromSavedState) {
			this.drawerLayout.openDrawer(drawerContainer);
		}

		// Posted so syncState runs after DrawerLayout has restored its open or closed state,
		// keeping the indicator in step.
		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});

		this.drawerLayout.setDrawerListener(drawerToggle);

	}

	private List<DrawerItem> buildItems() {
		Context context = getActivity();
		List<DrawerItem> items = new ArrayList<DrawerItem>();

		for (AsyncResult source : App.getInstance().getSources()) {

			String name = MusicSourceNames.resolveSourceName(context, source);
			// the local source (id 0) goes first, the others are appended
			int written = source.getId() == 0 ? 0 : items.size();

			// Example: sources with ids 3, 0, 5 go to index 0, 0, 2, giving 0, 3, 5.
			items.add(written, new SourceDrawerItem(R.drawable.ic_local, source, name));
		}

		// These entries use negative ids and are disabled, so choosing one reports it without
		// moving the highlight.
		items.add(new DrawerItem(-10, R.drawable.ic_apps, context.getString(R.string.fragment_navigation_drawer_title_apps), false));
		items.add(new DrawerItem(-20, R.drawable.ic_support, context.getString(R.string.fragment_navigation_drawer_title_support), false));
		items.add(new DrawerItem(-30, R.drawable.ic_about, context.getString(R.string.fragment_navigation_drawer_title_about), false));

		items.add(new DrawerItem(-60, R.drawable.ic_settings, context.getString(R.string.fragment_navigation_drawer_title_settings), false));

		PresetHooks.onPresetsLoaded(context, items);

		return items;
	}

	protected void onSourceDisconnected(AsyncResult source) {
		FragmentActivity activity = getActivity();
		// Falls back to a generic message when no source object is given.
		Toast.makeText(activity, source != null ? getString(R.string.activity_home_disconnected_source, MusicSourceNames.resolveSourceName(activity, source)) : getString(R.string.activity_home_disconnected_unknown_source), Toast.LENGTH_SHORT).show();

		// Reference check: if row 0 is not the current selection, -1 lets selectPosition(0) pass
		// its same-position test and select it; if row 0 is already selected at position 0,
		// selectPosition only closes the drawer.
		if (adapter.getItem(0) != selectedItem) {
			selectedPosition = -1;
		}
		selectPosition(0);
	}

	private SourceListener dataSetListener = new SourceListener() {
		@Override
		public void onSourceDisconnected(AsyncResult source, int index) {
			// The list is rebuilt before the toast and fallback selection, so position 0 refers to
			// the new items.
			refreshItems();
			NavigationDrawerFragment.this.onSourceDisconnected(source);
		}

		@Override
		public void onSourceChanged(AsyncResult source, int index) {
			// A changed source only rebuilds the list; the selection is kept by refreshItems.
			refreshItems();
		}
	};

	/**
	 * The listener for {@link ProductManager}
	 */
	private ProductManager.ProductListener productListener = new ProductManager.ProductListener() {
		@Override
		public void onProductsChanged() {
			// Product state changes rebuild the list, since buildItems is run again.
			refreshItems();
		}
	};

	/**
	 * Interface whose implementation is informed from NavigationDrawerFragment on user interaction.
	 */
	public interface NavigationCallbacks {
		/**
		 * Sent after the drawer closes while the fragment is still added.
		 */
		void onDrawerClosed();
		/**
		 * Sent for each click on a row other than the one selected, enabled or not, and when a
		 * source disconnects.
		 */
		void onDrawerItemSelected(DrawerItem item);
	}
}
