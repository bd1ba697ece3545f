package com.belberio.equalizerplus.store.rewardedaction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.store.ui.AfterRewardListener;
import com.belberio.equalizerplus.utils.DialogUtils;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.stats.StatsParams;
import com.belberio.sdk.libappli.stats.parse.ParseChannels;
import com.belberio.sdk.libappli.stats.parse.ParseInstallationManager;

/**
 * 
 * Rewarded action for downloading Edjing custom application 
 *
 */
public class RewardedActionDownloadCustomApp extends RewardedAction
{
	public static final String SOURCE_EDJING = "Edjing";

	private String type = null;
	private String packageName = null;
	private String url = null;
	private AlertDialog alertDialog = null;
    private StatsParams statsParams = null;
	
	public RewardedActionDownloadCustomApp(String id, int points, int imageId, String description, String action, String type, String packageName, String url) {
		// Always one-shot, so afterInstall records it as done and checkForInstall returns false
		// from then on.
		super(id,points, imageId, description, action, true);
		this.type = type;
		this.packageName = packageName;
		this.url = url;
	}
	
	/**
	 * Display the application page and indicate to user that if he installs it, he will get a gift !
	 */
	@Override
	public void onAction(final Context context, RewardedActionManager rewardedActionManager, StatsParams statsParams)
	{
        // Kept until afterInstall, which may run on a later check. It is used for the log there
        // and then cleared.
        this.statsParams = statsParams;

        // Update the Parse channel for notification's targets
        ParseChannels parseChannels = new ParseChannels();
        parseChannels.addChannel("did-rewarded-action");
        parseChannels.addChannel("did-rewarded-action-install-app");
        ParseInstallationManager.getInstance().save(parseChannels);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));

		// If no activity can open the url, the failure is only printed. The info dialog is still
		// shown and the listener is still called.
		try {
			context.startActivity(intent);
		}
        catch (Exception e) {
			e.printStackTrace();
		}

		alertDialog = DialogUtils.displayInfoDialog(context, R.string.info,R.string.rewarded_action_edjing_after_download);
		
		// Zero points are reported here. Points are given only by afterInstall once the package is
		// found.
		if(rewardListener!=null)
			rewardListener.afterReward(0);
	}
	
	/**
	 * Checks if the application is installed and this rewarded action has not already been done.
     * @return true if the application is installed and false otherwise
	 */
	public boolean checkForInstall(Context context) {
        // Not launch if it has already done
		RewardedActionManager mgr = RewardedActionManager.getInstance();

		// The done list is keyed by the main reward id. An action already recorded returns false
		// without looking up the package.
		if(!mgr.hasAlreadyDone(defaultRewardId))
		{
			PackageManager pm = context.getPackageManager();
			try {
				// getPackageInfo throws when the package is not installed. Any exception here is
				// read as not installed.
				pm.getPackageInfo( packageName, PackageManager.GET_ACTIVITIES);
                return true;
			} catch (Exception e) {
				return false;
			}
		}

        return false;
	}

	/**
	 * Execute after install of the application already called with method 'checkForInstall'
	 * It rewards the points associated to this rewarded action
	 */
	public void afterInstall(Context context, AfterRewardListener rewardListener)
	{
        // Set stats params
        if(statsParams == null) statsParams = new StatsParams();
        // Only missing fields are filled, so the source and initiator passed to onAction are kept.
        // An install found without onAction in this session gets "store" and user.
        if(statsParams.source == null)  statsParams.source = "store";
        if(statsParams.actionInitiator==null) statsParams.actionInitiator = EnumActionInitiator.user;

        // Log stats
        logStats(this, statsParams);
        // Cleared so a later award does not reuse this session's params.
        statsParams = null;

		RewardedActionManager mgr = RewardedActionManager.getInstance();

        // Uses the real reward, so a selected extra reward changes the amount given.
        int award = getNbPoints();

		if(isOneShot)
			mgr.AddRewardedActionDone(defaultRewardId);
		mgr.rewardPoints(award);
		
		// Closes the info dialog opened by onAction. A failing dismiss is only printed.
		if(alertDialog!=null && alertDialog.isShowing()) {
			try {
				alertDialog.dismiss();				
			} catch(Exception e) {
				e.printStackTrace();
			}
			alertDialog = null;
		}

		displayCongratulationsDialogAfterInstall(context);
		
		if(rewardListener!=null)
			rewardListener.afterReward(award);
	}
	
	private void displayCongratulationsDialogAfterInstall(Context context)
	{
		String part1 = context.getString(R.string.rewarded_action_edjing_congratulations_part1);
		// The number shown comes from ApplicationConfig and not from the award computed in
		// afterInstall.
		int awardEdjing = ApplicationConfig.REWARD_DOWNLOAD_CUSTOM_APP;
		String part2 = context.getString(R.string.rewarded_action_edjing_congratulations_part2);
		
		DialogUtils.displayInfoDialog(context, context.getString(R.string.info), part1+" "+awardEdjing+" "+part2);
	}
}
