/*
 * Supplies the main pager's fragments and tab titles. Page indices are fixed by the constants,
 * titles are filled in the constructor, and instantiateFragment builds the fragment for a page
 * when asked and keeps it in the inherited fragments array.
 */
package com.belberio.equalizerplus.main.ui;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomFragment;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomPagerAdapter;

public class MainViewAdapter extends CustomPagerAdapter
{
	public static final int FRAGMENT_LIBRARY = 0;
	public static final int FRAGMENT_PRESET = 1;
	public static final int FRAGMENT_EQUALIZER = 2;
	public static final int FRAGMENT_VISUALIZER = 3;
    public static final int FRAGMENT_STORE = 4;
	/**
	 * Page count given to the parent; a value of 4 covers indices 0 to 3.
	 */
	public static final int NUMBER_PAGE_MAINVIEW = 4;

	public MainViewAdapter(FragmentManager fm, Context c)
	{
		super(fm, c, NUMBER_PAGE_MAINVIEW);

		titles[FRAGMENT_LIBRARY] = c.getString(R.string.activity_library_name);
		titles[FRAGMENT_PRESET] = c.getString(R.string.preset);
		titles[FRAGMENT_EQUALIZER] = c.getString(R.string.equalizer);
		titles[FRAGMENT_VISUALIZER] = c.getString(R.string.visualizer);
	}

	@Override
	protected CustomFragment instantiateFragment(int position)
	{
		// Each branch stores the new fragment in its slot, which is then returned from
		// fragments[position].
		if (position == MainViewAdapter.FRAGMENT_EQUALIZER)
		{
			fragments[FRAGMENT_EQUALIZER] = new EqualizerFragment();
			fragments[FRAGMENT_EQUALIZER].setContext(context);
		}
		else if (position == MainViewAdapter.FRAGMENT_PRESET)
		{
			// PresetFragment also receives this adapter.
			fragments[FRAGMENT_PRESET] = new PresetFragment();
			fragments[FRAGMENT_PRESET].setContext(context);
			((PresetFragment) fragments[FRAGMENT_PRESET]).setMainViewAdapter(this);
		}
		else if (position == MainViewAdapter.FRAGMENT_VISUALIZER)
		{
			fragments[FRAGMENT_VISUALIZER] = new VisualizerFragment();
			fragments[FRAGMENT_VISUALIZER].setContext(context);
		}
		else if (position == MainViewAdapter.FRAGMENT_LIBRARY)
		{
			fragments[FRAGMENT_LIBRARY] = new LibraryFragment();
			fragments[FRAGMENT_LIBRARY].setContext(context);
		}

        fragments[position].setContext(context);


		return fragments[position];
	}

	/**
	 * Forwards to the equalizer fragment only after it has been created; before that, the call
	 * does nothing.
	 */
	public void updateEqualizers()
	{
		if (fragments[FRAGMENT_EQUALIZER] != null)
		{
			((EqualizerFragment) fragments[FRAGMENT_EQUALIZER]).updateEqualizers();
		}
	}
}
