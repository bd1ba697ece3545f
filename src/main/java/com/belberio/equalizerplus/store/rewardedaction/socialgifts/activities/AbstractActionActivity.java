/*
 * Base popup for the gift screens: onCreate binds one shared layout, and onResume reads an action
 * code and sender from the current intent, then hands the action to the subclass's
 * setDisplayForAction, or shows an error toast and finishes when either is missing. OK forwards
 * the action code to the matching ask-or-give activity, while Later and Back open the main
 * activity with a boolean extra set. onNewIntent swaps in the newest intent so the next resume
 * redraws from it, and subclasses call onPointsEarned to credit and save a reward.
 */
package com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.EnumSocialGiftAction;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.EnumSocialGiftSource;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.facebook.FacebookAskOrGiveActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.googlePlus.GooglePlusAskOrGiveActivity;
import com.belberio.equalizerplus.tutorial.TutorialManager;

public abstract class AbstractActionActivity extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Extra keys: the action extra carries an EnumSocialGiftAction int code, the sender extra the
	 * string put into descriptions.
	 */
	public static final String GIFT_OR_ASK_ACTION_KEY = "give_or_ask_source";
	public static final String SENDER_KEY = "sender";
	
	/**
	 * Filled in onCreate and restyled by each subclass; null before onCreate runs.
	 */
	ImageView background;
    TextView title;
    TextView description;
    ImageView socialLogo;
    LinearLayout socialEnveloppe;
    LinearLayout socialRibbon;
    ImageView bigPlusImage;
    TextView bigPlus500Text;
    LinearLayout bottomLayout;
    FrameLayout topLayout;
    LinearLayout mainLayout;
    Button okButton;
    Button laterButton;
    LinearLayout help;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_ask_points_popup);
        laterButton = (Button)findViewById(R.id.rewardedActionButtonLater);
        okButton = (Button)findViewById(R.id.rewardedActionButtonOK);
        help = (LinearLayout)findViewById(R.id.facebook_give_ask_help);
        laterButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        help.setOnClickListener(this);
        
        background = (ImageView)findViewById(R.id.facebook_give_ask_background);
        title = (TextView)findViewById(R.id.facebook_give_ask_title);
        description = (TextView)findViewById(R.id.facebook_give_ask_description);
        socialLogo = (ImageView)findViewById(R.id.facebook_give_ask_fb_icon);
        socialEnveloppe = (LinearLayout)findViewById(R.id.facebook_give_ask_fb_enveloppe);
        socialRibbon = (LinearLayout)findViewById(R.id.facebook_give_ask_ribbon);
        bigPlusImage = (ImageView)findViewById(R.id.facebook_give_ask_ribbon_plus_image);
        bigPlus500Text = (TextView)findViewById(R.id.facebook_give_ask_ribbon_points_text);
        mainLayout = (LinearLayout)findViewById(R.id.facebook_ask_give_linearlayout);
        
        topLayout = (FrameLayout)findViewById(R.id.facebook_ask_give_top_layout);
        bottomLayout = (LinearLayout)findViewById(R.id.facebook_ask_give_bottom_layout);
        
        // The up arrow arrives as android.R.id.home and only finishes this screen, without the
        // main-activity launch that Back performs.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean result = false;
		int itemId = item.getItemId();
        switch (itemId) 
        {
	        case android.R.id.home:
	        {
				finish();
				result = true;
	        }
	        break;
	        
			default:
			{
				result = super.onOptionsItemSelected(item);
			}
		}   
        return result;
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Landscape puts the top and bottom panes side by side, each width 0 with weight 1 so they
    	// split the width equally; portrait stacks them with height 0 and weight 1 for equal
    	// halves. Any other orientation leaves the layout as it is.
    	switch (newConfig.orientation) {
    	case Configuration.ORIENTATION_LANDSCAPE:
    		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
    		topLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1f));
    		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1f));
    		break;
    	case Configuration.ORIENTATION_PORTRAIT:
    		mainLayout.setOrientation(LinearLayout.VERTICAL);
    		topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1f));
    		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1f));
    		break;
    	}
    	super.onConfigurationChanged(newConfig);
    }

    
    @Override
    protected void onNewIntent(Intent intent) {
    	// Without setIntent, getIntent in the onResume that follows would still return the old
    	// extras and redraw the previous action.
    	setIntent(intent);
    	super.onNewIntent(intent);
    }
    
    @Override
    public void onBackPressed() {
    	startApplicationAndStartRewardActivity();
    	super.onBackPressed();
    }
    
    
    /**
     * Set in onResume from the current intent and read by onClick and subclasses; sender is
     * non-null whenever setDisplayForAction runs.
     */
    EnumSocialGiftAction action;
    String sender;
    
    @Override
    protected void onResume() {
    	
    	// Applies the orientation layout by hand on every resume from the current configuration.
    	onConfigurationChanged(getResources().getConfiguration());
    	
    	// -1 marks a missing extra; the valid codes are 0 to 5. For example a code of 3 yields
    	// GOOGLE_PLUS_POINTS_EARNED_GIVE_POINTS, and the subclass then draws its screen with the
    	// sender string.
    	int intValueAction = getIntent().getIntExtra(AbstractActionActivity.GIFT_OR_ASK_ACTION_KEY, -1);
    	if(intValueAction != -1) {
    		action = EnumSocialGiftAction.fromInteger(intValueAction);
    		sender = getIntent().getStringExtra(AbstractActionActivity.SENDER_KEY);
			if(sender != null) {
	    		setDisplayForAction(action);
	    	} else {
	    		finishActivityWithMessage();
	    	}
    	} else {
    		finishActivityWithMessage();
    	}
    	
    	super.onResume();
    }
    
    private void finishActivityWithMessage() {
    	Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        finish();
    }

	protected abstract void setDisplayForAction(EnumSocialGiftAction action);


	@Override
	public void onClick(View v) {
		
		if(v == laterButton) {
			startApplicationAndStartRewardActivity();
		}
		else if(v == okButton) {
			Intent intent=null;
			// Each of the three FACEBOOK constants opens FacebookAskOrGiveActivity and each
			// GOOGLE_PLUS one opens GooglePlusAskOrGiveActivity; all six are covered, so intent is
			// set for any non-null action.
			switch(action) {
    		case FACEBOOK_ASKED_GIVE_POINTS:
    		case FACEBOOK_POINTS_EARNED_GIVE_POINTS:
    		case FACEBOOK_ALREADY_EARNED_ASK_POINTS:
    			intent = getCorrectGiftOrAskActivityIntent(FacebookAskOrGiveActivity.class);
    			break;
    		
    		case GOOGLE_PLUS_ASKED_GIVE_POINTS:
			case GOOGLE_PLUS_POINTS_EARNED_GIVE_POINTS:
    		case GOOGLE_PLUS_ALREADY_EARNED_ASK_POINTS:
    			intent = getCorrectGiftOrAskActivityIntent(GooglePlusAskOrGiveActivity.class);
    			break;
			}
			startActivity(intent);
		} else if(v == help) {
			startHelp();
		}
	}
	
	private void startHelp() {
		TutorialManager.getInstance().displayTutorial(this,"tutorialPoints");
	}
	
	/**
	 * Shared by Later and Back; Later leaves this activity running, while Back also finishes it
	 * through super.
	 */
	private void startApplicationAndStartRewardActivity() {
		Intent intent = new Intent();
		intent.putExtra("com.belberio.equalizerplus.startRewardActionActivityKey", true);
		intent.setComponent(new ComponentName(ApplicationConfig.packageName, ApplicationConfig.packageName + ".MainActivity"));
		startActivity(intent);
	}
	
	private <T> Intent getCorrectGiftOrAskActivityIntent(Class<T> activity) {
		Intent intent = new Intent(this, activity);
		// SINGLE_TOP reuses the target instance if it is already on top, delivering these extras
		// through onNewIntent rather than stacking a copy. The extra is the action's int code,
		// e.g. 4 for GOOGLE_PLUS_ASKED_GIVE_POINTS.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(GIFT_OR_ASK_ACTION_KEY, action.getValue());
		return intent;
	}
	
	protected void onPointsEarned(EnumSocialGiftSource source) {
		// The app may not be running: its saved points are loaded first and kept with the new ones.
		if (!RewardedActionManager.isInitialized()) {
			SerializationManager.getInstance().init(getApplicationContext());
			RewardedActionManager.getInstance().init(getApplicationContext());
		}
		switch(source) {
		case FACEBOOK:
			RewardedActionManager.getInstance().rewardPoints(ApplicationConfig.REWARD_GIFT_FACEBOOK);
			break;
		case GOOGLE_PLUS:
			RewardedActionManager.getInstance().rewardPoints(ApplicationConfig.REWARD_GIFT_GOOGLEPLUS);
			break;
		}
		// Saves at once so the credited points persist even when the app was not running before
		// this screen opened.
		SerializationManager.getInstance().save(RewardedActionManager.SERIALIZATION_ID);
	}
}
