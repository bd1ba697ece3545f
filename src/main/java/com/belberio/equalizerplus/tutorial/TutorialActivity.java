/*
 * Shows one tutorial as a full-screen pager of slides. onCreate reads the tutorial id from the
 * launching intent and falls back to the general tutorial when the id is absent. It then asks
 * TutorialFactory for the slides and hands them to a TutorialPageAdapter bound to the layout's
 * ViewPager. The exit button on a slide and the action bar home button both finish the activity,
 * which registers with UIManager when created and unregisters when destroyed.
 */
package com.belberio.equalizerplus.tutorial;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomActionBarActivity;
import com.belberio.sdk.libappli.activities.IActivityManaged;
import com.belberio.sdk.libappli.activities.UIManager;

import java.util.List;

public class TutorialActivity extends CustomActionBarActivity implements IActivityManaged {
    private List<TutorialSlide> listSlides = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tutorialId = getIntent().getStringExtra(TutorialFactory.TUTORIAL_EXTRAS_KEY_TUTORIAL_ID);
        if(tutorialId==null) {
            tutorialId = TutorialFactory.TUTORIAL_ID_GENERAL;
        }
        listSlides = TutorialFactory.createTutorial(tutorialId);
        tabDisplayed = false;
        initUI();
        initActionBar();
        // viewPager is only assigned inside initUI, so this call must stay after it.
        viewPager.setCurrentItem(0);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // This registration is paired with the unregister call in onDestroy.
        UIManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIManager.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up arrow closes the tutorial rather than navigating to a parent screen.
            case android.R.id.home:
                finish();
                result= true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void destroyActivity() {
        // Reached through IActivityManaged; it closes the tutorial exactly as the exit button
        // does.
        finish();
    }

    /**
     * Initialize the activity user interface
     */
    @Override
    protected void initUI() {
        setContentView(R.layout.activity_tutorial);
        // listSlides must already be filled by onCreate; the adapter gets a new exit listener that
        // finishes this activity.
        pagerAdapter = new TutorialPageAdapter(getSupportFragmentManager(), this, listSlides, new OnExitClickListener());
        viewPager = (ViewPager) findViewById(R.id.viewPagerSlides);
        viewPager.setAdapter(pagerAdapter);
    }

    class OnExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TutorialActivity.this.finish();
        }
    }
}
