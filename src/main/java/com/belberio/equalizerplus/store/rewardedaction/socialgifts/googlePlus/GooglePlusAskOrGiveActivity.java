/*
 * Shows one of two layouts depending on a stored flag that says whether the user is signed in to
 * Google+, and sends every connect, ask-points and give-points request to
 * GooglePlusConnectAndShareActivity through startActivityForResult. onActivityResult stores the
 * connect outcome, shows a confirmation dialog after a successful ask or give, and then refreshes
 * the layouts. updateLayouts chooses which top and bottom panes are current, and
 * onConfigurationChanged places those panes side by side in landscape or stacked in portrait. For
 * that reason topLayout and bottomLayout must be assigned by updateLayouts before any orientation
 * pass runs. An integer extra delivered through onNewIntent can start an ask or a give
 * automatically when the activity resumes.
 */
package com.belberio.equalizerplus.store.rewardedaction.socialgifts.googlePlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.store.rewardedaction.googlePlus.GooglePlusTools;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.EnumSocialGiftAction;
import com.belberio.equalizerplus.tutorial.TutorialManager;

public class GooglePlusAskOrGiveActivity extends AppCompatActivity implements View.OnClickListener
{

	/**
	 * EXTRA KEY : key use to pass an action to this activity
	 */
	public static final String ACTION_KEY = "action";

	// UI
	private LinearLayout notConnectedLayout;
	private LinearLayout connectedLayout;
	private LinearLayout bottomLayout;
	private FrameLayout topLayout;

	// UI widgets
	private Button connectToGooglePlus;
	private Button askPoints;
	private Button givePoints;
	private LinearLayout help;

	/**
	 * The three request codes only need to differ from each other, so that onActivityResult can
	 * tell which launch of the share activity a result belongs to.
	 */
	private static final int REQUEST_CODE_GOOGLE_PLUS_CONNECT = 8351;
	private static final int REQUEST_CODE_GOOGLE_PLUS_ASK_POINTS = 1835;
	private static final int REQUEST_CODE_GOOGLE_PLUS_GIVE_POINTS = 9815;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_google_plus_gift);

		// Init UI and hide/show layouts
		this.notConnectedLayout = (LinearLayout) this.findViewById(R.id.googleplus_gift_notConnected);
		this.connectedLayout = (LinearLayout) this.findViewById(R.id.googleplus_gift_connected);

		this.connectToGooglePlus = (Button) this.findViewById(R.id.googleplus_gift_connect_button);
		this.askPoints = (Button) this.findViewById(R.id.googleplus_gift_ask_points);
		this.givePoints = (Button) this.findViewById(R.id.googleplus_gift_give_points);
		this.help = (LinearLayout) this.findViewById(R.id.googleplus_gift_help);

		this.connectToGooglePlus.setOnClickListener(this);
		this.askPoints.setOnClickListener(this);
		this.givePoints.setOnClickListener(this);
		this.help.setOnClickListener(this);
		// This call must come after the view lookups and before any orientation pass, because it
		// assigns topLayout and bottomLayout, which onConfigurationChanged resizes.
		this.updateLayouts();

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Only the layout that is currently visible gets its orientation changed, while both
		// current panes get weight 1 and a zero size along the split direction. For example, in
		// landscape each pane has width 0 and weight 1, so each takes half the width.
		switch (newConfig.orientation)
		{
			case Configuration.ORIENTATION_LANDSCAPE:
				if (this.isConnectedToGooglePlus())
				{
					connectedLayout.setOrientation(LinearLayout.HORIZONTAL);
				}
				else
				{
					notConnectedLayout.setOrientation(LinearLayout.HORIZONTAL);
				}
				topLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				break;

			case Configuration.ORIENTATION_PORTRAIT:
				if (this.isConnectedToGooglePlus())
				{
					connectedLayout.setOrientation(LinearLayout.VERTICAL);
				}
				else
				{
					notConnectedLayout.setOrientation(LinearLayout.VERTICAL);
				}
				topLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
				bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
				break;

			default:
				break;
		}

		// super
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Replaces the stored intent so that onResume reads the extras of the newest intent rather
		// than those of the intent that first started the activity.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume()
	{
		// Reapplies the layout for the current orientation each time the activity comes back to
		// the foreground.
		this.onConfigurationChanged(this.getResources().getConfiguration());

		final int action;
		// A value of -1 means no automatic action is pending.
		action = this.getIntent().getIntExtra(GooglePlusConnectAndShareActivity.EXTRA_KEY_GIVE_OR_ASK_SOURCE, -1);
		if (action != -1)
		{
			// removeExtra
			final Intent intent = this.getIntent();
			// The extra is removed before acting on it, so the same ask or give is not launched
			// again on the next resume, for example after returning from the share activity.
			intent.removeExtra(GooglePlusConnectAndShareActivity.EXTRA_KEY_GIVE_OR_ASK_SOURCE);
			this.setIntent(intent);

			// Any value that maps to a case not listed below falls through to the default branch
			// and does nothing.
			final EnumSocialGiftAction enumAction = EnumSocialGiftAction.fromInteger(action);

			switch (enumAction)
			{
				case GOOGLE_PLUS_ASKED_GIVE_POINTS:
				case GOOGLE_PLUS_POINTS_EARNED_GIVE_POINTS:
					this.givePoints();
					break;

				case GOOGLE_PLUS_ALREADY_EARNED_ASK_POINTS:
					this.askPoints();
					break;

				default:
					break;
			}
		}
		super.onResume();
	}

	/**
	 * Shows the matching layout, points topLayout and bottomLayout at that layout's own panes, and
	 * then runs the orientation pass so the newly chosen panes are sized.
	 */
	private void updateLayouts()
	{
		if (isConnectedToGooglePlus())
		{
			notConnectedLayout.setVisibility(View.INVISIBLE);
			connectedLayout.setVisibility(View.VISIBLE);
			topLayout = (FrameLayout) findViewById(R.id.googleplus_gift_connected_top_layout);
			bottomLayout = (LinearLayout) findViewById(R.id.googleplus_gift_connected_bottom_layout);

		}
		else
		{
			this.notConnectedLayout.setVisibility(View.VISIBLE);
			this.connectedLayout.setVisibility(View.INVISIBLE);
			topLayout = (FrameLayout) findViewById(R.id.googleplus_gift_not_connected_top_layout);
			bottomLayout = (LinearLayout) findViewById(R.id.googleplus_gift_not_connected_bottom_layout);
		}
		this.onConfigurationChanged(this.getResources().getConfiguration());
	}

	/**
	 * Retrieve from internal preferences if already connected to Google Plus
	 * 
	 * @return true or false
	 */
	private boolean isConnectedToGooglePlus()
	{
		return GooglePlusTools.isConnectedToGooglePlus(this);
	}

	/**
	 * Save to internal preferences if already connected to Google Plus
	 * 
	 * @param connected
	 */
	private void setConnectedToGooglePlus(final boolean connected)
	{

		// The flag is persisted first, so the isConnectedToGooglePlus check inside updateLayouts
		// already sees the new value.
		GooglePlusTools.setConnectedToGooglePlus(connected, this);
		this.updateLayouts();
	}

	@Override
	public void onClick(View v)
	{
		// The checks compare against distinct widget fields, so a click matches at most one
		// branch.
		if (v == this.connectToGooglePlus)
		{
			this.connectToGooglePlus();
		}
		if (v == this.askPoints)
		{
			this.askPoints();
		}
		if (v == this.givePoints)
		{
			this.givePoints();
		}
		if (v == this.help)
		{
			this.startHelp();
		}

	}

	private void connectToGooglePlus()
	{
		// connect to googleplus
		Intent intent = new Intent(this, GooglePlusConnectAndShareActivity.class);
		// With FLAG_ACTIVITY_SINGLE_TOP, an instance of the share activity already on top receives
		// onNewIntent instead of being recreated, and its onNewIntent stores the new extras.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQUEST_CODE_GOOGLE_PLUS_CONNECT);
	}

	private void askPoints()
	{
		Intent intent = new Intent(this, GooglePlusConnectAndShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The action string selects the share content, and the presence of the silent extra makes
		// the share activity skip its "connected" dialog and share straight after sign-in.
		intent.putExtra(GooglePlusConnectAndShareActivity.EXTRA_KEY_ACTION, "ask");
		intent.putExtra(GooglePlusConnectAndShareActivity.EXTRA_KEY_SILENT, true);

		startActivityForResult(intent, REQUEST_CODE_GOOGLE_PLUS_ASK_POINTS);
	}

	private void givePoints()
	{
		Intent intent = new Intent(this, GooglePlusConnectAndShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(GooglePlusConnectAndShareActivity.EXTRA_KEY_ACTION, "gift");
		intent.putExtra(GooglePlusConnectAndShareActivity.EXTRA_KEY_SILENT, true);
		startActivityForResult(intent, REQUEST_CODE_GOOGLE_PLUS_GIVE_POINTS);

	}

	private void startHelp()
	{
		TutorialManager.getInstance().displayTutorial(this, "tutorialPoints");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{

		// Any result other than RESULT_OK, including the user backing out, clears the stored flag
		// and shows a toast.
		if (requestCode == GooglePlusAskOrGiveActivity.REQUEST_CODE_GOOGLE_PLUS_CONNECT)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				this.setConnectedToGooglePlus(true);
			}
			else
			{
				this.setConnectedToGooglePlus(false);
				Toast.makeText(this, "Failed to connect to Google Plus", Toast.LENGTH_LONG).show();
			}
		}

		// The confirmation dialog appears only on RESULT_OK; a cancelled ask or give shows
		// nothing.
		if ((requestCode == GooglePlusAskOrGiveActivity.REQUEST_CODE_GOOGLE_PLUS_ASK_POINTS) || (requestCode == GooglePlusAskOrGiveActivity.REQUEST_CODE_GOOGLE_PLUS_GIVE_POINTS))
		{
			if (resultCode == Activity.RESULT_OK)
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);

				if (requestCode == GooglePlusAskOrGiveActivity.REQUEST_CODE_GOOGLE_PLUS_ASK_POINTS)
				{
					builder.setTitle(R.string.facebook_gift_message_sent_asked);
					builder.setMessage(R.string.facebook_gift_message_sent_detail_asked);
				}
				else
				{
					builder.setTitle(R.string.facebook_gift_message_sent_gift);
					builder.setMessage(R.string.facebook_gift_message_sent_detail_gift);
				}
				builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Do nothing
					}
				});
				builder.show();
			}
		}

		// Runs after every result, because the share activity may also have changed the stored
		// connection flag during its own connect callbacks.
		this.updateLayouts();

		super.onActivityResult(requestCode, resultCode, data);
	}
}
