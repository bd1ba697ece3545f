package com.belberio.equalizerplus.store.rewardedaction;

import android.content.Context;

import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.ui.AfterRewardListener;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.stats.StatsManager;
import com.belberio.sdk.libappli.stats.StatsParams;
import com.belberio.sdk.libappli.stats.parse.ParseChannels;
import com.belberio.sdk.libappli.stats.parse.ParseInstallationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Represent a rewarded action corresponding to an activity that user can do
 * Each RewardedAction has one main Reward and may have several extra Reward.
 * For each RewardedAction, only one Reward is applied : The main Reward or one of the extra Reward.
 * So an id that identify which Reward must finally be applied is hold by the RewardedAction.
 *
 *
 */
public abstract class RewardedAction
{
	/**
	 * Id of the main reward. It is also returned by getId as the id of the action itself.
	 */
	protected String defaultRewardId = null;
	/**
	 * When not null, this selects which entry of rewards getRealReward returns. Null means the
	 * main reward applies.
	 */
	protected String currentExtraRewardId = null;
	/**
	 * Potential Rewards get by this RewardedAction, keyed by reward id.
     * The main reward is stored under defaultRewardId and other entries are extra rewards
	 */
	protected Map<String, Reward> rewards = null;
	/**
	 * Icon to display
	 */
	protected int imageId = 0;
	/**
	 * Text description
	 */
	protected String description = null;
	/**
	 * Text to display for action
	 */
	protected String action = null;
	/**
	 * Indicates if the action can be made only one time
	 */
	protected boolean isOneShot = false;
	protected AfterRewardListener rewardListener = null;

    /**
     * Class constructor, creating a new RewardedAction
     * @param id Id of the rewarded action (and of the main reward too)
     * @param points number of points offered
     * @param imageId image displayed in the offerwall
     * @param description description displayed in the offerwall
     * @param action description of the action to do
     * @param isOneShot true if the action can be done only one time
     */
	public RewardedAction(String id, int points, int imageId, String description, String action, boolean isOneShot)
	{
        // The action id becomes the key of the main reward, so getDefaultReward finds it under the
        // same id.
        this.defaultRewardId = id;
        rewards = new HashMap<String, Reward>();
        rewards.put(id, new Reward(id, points));
		this.imageId = imageId;
		this.description = description;
		this.action = action;
		this.isOneShot = isOneShot;
	}

    /**
     * Execute the action associated to this rewarded action
     * @param context context of the current activity
     */
	public abstract void onAction(Context context, RewardedActionManager rewardedActionManager, StatsParams statsParams);

    /**
     * Execute the action associated to this rewarded action
     * @param context context of the current activity
     */
    public void onAction(Context context, RewardedActionManager rewardedActionManager) {
        // The default stats params mark the action as started by the user from the store. The
        // installation is subscribed to the "did-rewarded-action" channel only after the subclass
        // action has run.
        onAction(context, rewardedActionManager, new StatsParams("store", EnumActionInitiator.user));

        // Update the Parse channel for notification's targets
        ParseChannels parseChannels = new ParseChannels();
        parseChannels.addChannel("did-rewarded-action");
        ParseInstallationManager.getInstance().save(parseChannels);
    }

    public String getId() {
        return defaultRewardId;
    }

    public int getImageId() {
        return imageId;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasReward(String relatedId) {
        return rewards.containsKey(relatedId);
    }

    /**
     * An entry with an id already present replaces it. Passing a reward whose id equals
     * defaultRewardId replaces the main reward.
     */
    public void addExtraReward(Reward extraReward) {
        rewards.put(extraReward.getId(), extraReward);
    }

    /**
     * Get the default Reward offered by this RewardedAction
     * @return the default Reward
     */
    public Reward getDefaultReward()
	{
		return rewards.get(defaultRewardId);
	}

    /**
     * Get the real Reward offered by this RewardedAction
     * @return the real Reward
     */
    public Reward getRealReward()
    {
        // The selected extra id must have been added with addExtraReward. Otherwise this returns
        // null, and getNbPoints and getTextPoints throw NullPointerException.
        String idReward = currentExtraRewardId == null ? defaultRewardId : currentExtraRewardId;
        return rewards.get(idReward);
    }

    /**
     * Method that get the number of points to reward.
     * This method should be used for the real reward points attribution.
     * @return the number of point to give to user
     */
    public int getNbPoints()
    {
        Reward reward = getRealReward();
        return reward.getPoints();
    }

    /**
     * Method that get the text corresponding to the number of points to reward according to default reward id or extra reward id.
     * This method should be used for the display in the store.
     *
     * @return the text corresponding to the number of points to reward
     */
    public String getTextPoints()
    {
        Reward reward = getRealReward();
        return reward.getTextPoints();
    }

    /**
     * Method that get the reward according to given id.
     * This method should be used for the real reward points attribution.
     *
     * @param id id for which we want to get points quantity
     * @return the reward offered by given id
     */
    public Reward getRewardForId(String id)
    {
        // Unknown ids give null rather than an exception. The two methods below map that null to 0
        // points or null text.
        return rewards.containsKey(id) ? rewards.get(id) : null;
    }

    /**
     * Method that get the number of points to reward according to given id.
     * This method should be used for the real reward points attribution.
     *
     * @param id id for which we want to get points quantity
     * @return the number of point to give to user
     */
    public int getNbPointsForId(String id)
    {
        Reward reward = getRewardForId(id);
        // An unknown id and a reward of zero points both return 0.
        return reward!=null ? reward.getPoints() : 0;
    }

    /**
     * Method that get the text corresponding to the number of points to reward according to given id.
     * This method should be used for the display in the store.
     *
     * @param id id for which we want to get points quantity
     * @return the text corresponding to the number of points to reward
     */
    public String getTextPointsForId(String id)
    {
        Reward reward = getRewardForId(id);
        return reward!=null ? reward.getTextPoints() : null;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isOneShot() {
        return isOneShot;
    }

    public void setOneShot(boolean oneShot) {
        isOneShot = oneShot;
    }

    public AfterRewardListener getRewardListener() {
        return rewardListener;
    }

    public void setRewardListener(AfterRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public boolean hasExtraReward() {
        return currentExtraRewardId != null;
    }

    /**
     * Pass null to go back to the main reward. The id is not checked against rewards here.
     */
    public void setCurrentExtraReward(String currentExtraReward) {
        this.currentExtraRewardId = currentExtraReward;
    }

    /**
     * Log stats about a rewarded action
     * @param rewardedAction RewardedAction done
     */
    public static void logStats(RewardedAction rewardedAction, StatsParams statsParams)
    {
        // Nothing is logged when the action is null or has no main reward.
        if(rewardedAction!=null && rewardedAction.getDefaultReward()!=null) {

            String defaultRewardId = rewardedAction.getDefaultReward().getId();
            String realRewardId = rewardedAction.getRealReward().getId();

            // The logged id is the real reward id, so an applied extra reward is logged under its
            // own id and not under the action id.
            String selectedRewardId = realRewardId.equals(defaultRewardId) ? defaultRewardId : realRewardId;

            // With statsParams the event also carries the splash and push ids. Without it, only
            // the reward id is sent.
            if(statsParams!=null)
                StatsManager.getInstance().logEvent(0, 0, StatsParseFactory.createExtendedParams("RewardedActionId", selectedRewardId, statsParams.splashId, statsParams.pushId));
            else
                StatsManager.getInstance().logEvent(0, 0, StatsParseFactory.createBaseParams("RewardedActionId", selectedRewardId));
        }
    }
}
