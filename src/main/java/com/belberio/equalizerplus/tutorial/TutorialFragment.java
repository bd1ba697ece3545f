/*
 * Embeds a tutorial pager as a fragment inside another activity, using the same layout and adapter
 * as TutorialActivity. The tutorial id comes from the fragment arguments or, after recreation,
 * from the saved state, and defaults to the general tutorial; onSaveInstanceState writes it back
 * under the same key. The slides are built once in onCreateView, and the exit button finishes the
 * host activity rather than only this fragment.
 */
package com.belberio.equalizerplus.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomPagerAdapter;

import java.util.List;

public class TutorialFragment extends Fragment {
    private View originalView = null;
    private Activity activity = null;

    private List<TutorialSlide> listSlides = null;
    protected ViewPager viewPager = null;
    protected CustomPagerAdapter pagerAdapter = null;

    /**
     * Default used when neither the arguments nor the saved state supply an id.
     */
    private String tutorialId = TutorialFactory.TUTORIAL_ID_GENERAL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        originalView = inflater.inflate(R.layout.activity_tutorial,container,false);
        // The fragment arguments set the tutorial id, and a restored state overrides it. On a
        // first creation the bundle is null, so the id stays as the arguments set it.
        saveArgs(getArguments());
        saveArgs(savedInstanceState);
        listSlides = TutorialFactory.createTutorial(tutorialId);
        initUI();
        return originalView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reading the arguments sets tutorialId back to their value, which is what the next
        // onSaveInstanceState stores; the slides already shown are not rebuilt.
        saveArgs(getArguments());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TutorialFactory.TUTORIAL_EXTRAS_KEY_TUTORIAL_ID, tutorialId);
    }

    /**
     * A null bundle leaves the current id unchanged, while a bundle without the key resets it to
     * the general tutorial.
     */
    private void saveArgs(Bundle savedInstanceState) {
        if(savedInstanceState!=null) {
            tutorialId = savedInstanceState.getString(TutorialFactory.TUTORIAL_EXTRAS_KEY_TUTORIAL_ID);
            if (tutorialId == null) {
                tutorialId = TutorialFactory.TUTORIAL_ID_GENERAL;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Initialize the fragment user interface
     */
    private void initUI() {
        // Relies on activity from onAttach, which the framework calls before onCreateView, and on
        // the host being a FragmentActivity for the cast.
        pagerAdapter = new TutorialPageAdapter(((FragmentActivity)activity).getSupportFragmentManager(), activity, listSlides, new OnExitClickListener());
        viewPager = (ViewPager) originalView.findViewById(R.id.viewPagerSlides);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    class OnExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TutorialFragment.this.activity.finish();
        }
    }
}
