package com.belberio.equalizerplus.store.rewardedaction;

import android.content.Context;
import android.os.Build;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.cohorte.CohorteManager;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.ui.AfterRewardListener;
import com.belberio.sdk.libappli.stats.parse.ParseChannels;
import com.belberio.sdk.libappli.stats.parse.ParseInstallationManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds the rewarded actions, the ids of actions already done and the point
 * balance. Only the done ids and the balance are serialized.
 */
public class RewardedActionManager implements ISerializable {
	public static final String SERIALIZATION_ID = "RewardedActionManager";

	/**
	 * Keys for Json serialization
	 */
	private static final String JSON_REWARDED_ACTIONS = "rewardedActions";
	private static final String JSON_POINTS = "points";

	private static RewardedActionManager instance = null;

	/**
	 * Matches the most actions init adds, which is 7 when every condition holds. It is only an
	 * initial capacity, and the list can grow past it.
	 */
	private static final int NB_REWARDED_ACTION = 7;
	/**
	 * Constants action kind
	 */
	public static final String ACTION_ASK = "ask";
	public static final String ACTION_GIFT = "gift";
	public static final String ACTION_SHARE = "post";

	/**
	 * List of loaded rewarded actions
	 */
	private List<RewardedAction> rewardedActions = null;
	/**
	 * List of rewarded actions done by user
	 */
	private List<String> rewardedActionsDone = null;

	/**
	 * Current amount of points acquired with Rewarded Actions
	 */
	private int nbPoints = 0;

	private Context context = null;

	public static RewardedActionManager getInstance() {
		if (instance == null) {
			instance = new RewardedActionManager();
		}
		return instance;
	}

	/**
	 * Indicate if rewarded actions has been loaded
	 * 
	 * @return true if rewarded actions has been loaded and false otherwise
	 */
	public static boolean isInitialized() {
		// False before init and after release. init always adds at least the video action and the
		// three URL actions, so this is true once init has run.
		return instance != null && instance.rewardedActions.size() > 0;
	}

	/**
	 * Private constructor for singleton pattern. Create the list of rewarded
	 * actions
	 */
	private RewardedActionManager() {
		rewardedActions = new ArrayList<RewardedAction>(NB_REWARDED_ACTION);
	}

	/**
	 * Init the rewarded actions and load the saved datas
	 * 
	 * @param context
	 *            context of the current activity
	 */
	public void init(final Context context) {
		// Kept for updateChannels, which rewardPoints calls without a context argument.
		this.context = context;
		Reward reward = null;

		// Init rewarded action activity
		if (ApplicationConfig.appPlatform == 0) {
			RewardedActionDownloadTapjoyApps rewDLApp = new RewardedActionDownloadTapjoyApps(
					ApplicationConfig.idRewardedActionDownloadApps,
					ApplicationConfig.REWARD_DOWNLOAD_TAPJOY_APPS,
					R.drawable.rewarded_action_download_apps,
					context.getString(R.string.rewarded_action_download_apps),
					context.getString(R.string.download));
			rewardedActions.add(rewDLApp);
		}

		RewardedAction rewVideo = new RewardedActionWatchVideos(
				ApplicationConfig.idRewardedActionWatchVideos,
				ApplicationConfig.REWARD_WATCH_VIDEO,
				R.drawable.rewarded_action_video,
				context.getString(R.string.rewarded_action_watch_videos),
				context.getString(R.string.watch));
		// Add the extra reward for a double amount of points
		reward = new Reward(ApplicationConfig.idRewardedActionWatchVideosDouble,
				ApplicationConfig.REWARD_WATCH_VIDEO_DOUBLE);
		rewVideo.addExtraReward(reward);
		rewardedActions.add(rewVideo);

		// The Edjing action exists only on API level 14 and above. Below that,
		// checkForCustomAppDownload finds nothing and does nothing.
		if (Build.VERSION.SDK_INT >= 14) {
			// Add the Edjing application download: if user installs it,
			// he will get a gift !
			RewardedAction rewDLEdjing = new RewardedActionDownloadCustomApp(
					ApplicationConfig.idRewardedActionDownloadEdjing,
					ApplicationConfig.REWARD_DOWNLOAD_CUSTOM_APP,
					R.drawable.rewarded_action_download_edjing,
					context.getString(R.string.rewarded_action_download_edjing),
					context.getString(R.string.download),
					RewardedActionDownloadCustomApp.SOURCE_EDJING,
					ApplicationConfig.appEdjingPackage,
					ApplicationConfig.appEdjingUrl);
			rewardedActions.add(rewDLEdjing);
		}

		// Google Plus share only for platform 0
		if (ApplicationConfig.appPlatform == 0) {
			RewardedActionGooglePlusShare rewGooglePlusShare = new RewardedActionGooglePlusShare(
					ApplicationConfig.idRewardedActionGooglePlusShare,
					ApplicationConfig.REWARD_GOOGLEPLUS_SHARE,
					R.drawable.rewarded_action_googleplus,
					context.getString(R.string.google_plus_share),
					context.getString(R.string.google_plus_share_action));
			rewardedActions.add(rewGooglePlusShare);
		}

		// Add the follow on Google Plus RewardedAction
		RewardedAction rewFollowGooglePlus = new RewardedActionURL(
				ApplicationConfig.idRewardedActionFollowGooglePlus,
				ApplicationConfig.REWARD_FOLLOW_GOOGLEPLUS,
				R.drawable.rewarded_action_googleplus,
				context.getString(R.string.rewarded_action_follow_googleplus),
				context.getString(R.string.follow), "GooglePlus",
				"https://googleplus.example/app-page");
		rewardedActions.add(rewFollowGooglePlus);

		// Add the like on Facebook RewardedAction
		RewardedAction rewLikeFacebook = new RewardedActionURL(
				ApplicationConfig.idRewardedActionFacebookLike,
				ApplicationConfig.REWARD_FOLLOW_FACEBOOK,
				R.drawable.rewarded_action_facebook_like,
				context.getString(R.string.rewarded_action_like_facebook),
				context.getString(R.string.like), "Facebook",
				"https://facebook.example/app-page");
		rewardedActions.add(rewLikeFacebook);

		// Add the Twitter Follow RewardedAction
		RewardedAction rewTwitterFollow = new RewardedActionURL(
				ApplicationConfig.idRewardedActionFollowTwitter,
				ApplicationConfig.REWARD_FOLLOW_TWITTER,
				R.drawable.rewarded_action_twitter,
				context.getString(R.string.rewarded_action_follow_twitter),
				context.getString(R.string.follow), "Twitter",
				"https://twitter.example/app-page");
		rewardedActions.add(rewTwitterFollow);

		// Created before loading so unserialize has a list to append the saved ids to.
		rewardedActionsDone = new LinkedList<String>();

		// Retrieve saved datas
		SerializationManager serializationMgr = SerializationManager
				.getInstance();
		JSONObject jsonObj = serializationMgr
				.load(RewardedActionManager.SERIALIZATION_ID);
		// A null load result leaves 0 points and an empty done list.
		unserialize(jsonObj);
		serializationMgr.register(this);

		// The channels reflect the points just loaded.
		updateChannels(context);
	}

	public void release() {
		// Only drops the reference. The next getInstance builds an empty manager that needs init
		// again.
		instance = null;
	}

	public void setPoints(int nbPoints) {
		this.nbPoints = nbPoints;
	}

	public int getPoints() {
		return nbPoints;
	}

	/**
	 * Add points to the user
	 * 
	 * @param points
	 *            the number of points to add to current acquired points
	 */
	public void rewardPoints(int points) {
		// The sum is not capped, and a negative argument lowers the balance.
		nbPoints += points;

		CohorteManager.getInstance().notifyEarnPoint();

		// Update channels for Parse
		updateChannels(context);
	}

	/**
	 * Remove points to the user
	 * 
	 * @param points
	 *            the number of points to remove from current acquired points
	 */
	public void removePoints(int points) {
		// Unlike rewardPoints, this does not update the Parse channels.
		nbPoints -= points;
	}

	/**
	 * Get the rewarded actions list
	 * 
	 * @return the rewarded actions list
	 */
	public List<RewardedAction> getRewardedActions() {
		return rewardedActions;
	}

	/**
	 * Get the reward action that correspond to given id. The id can be the
	 * defaultRewardId or an extraRewardId
	 * 
	 * @param id
	 *            id of the desired rewarded action
	 * @return the corresponding rewarded action
	 */
	public RewardedAction getRewardedActionById(String id) {
		// The id may be a main or an extra reward id. If two actions share an id, the first in
		// list order wins.
		for (RewardedAction action : rewardedActions) {
			if (action.hasReward(id)) {
				return action;
			}
		}
		return null;
	}

	/**
	 * Indicate if this instance own a RewardedAction for which reward id
	 * correspond to given id
	 * 
	 * @param id
	 *            id of reward to check
	 * @return true if a stored RewardedAction as the given id and false
	 *         otherwise
	 */
	public boolean hasRewardedAction(String id) {
		for (RewardedAction action : rewardedActions) {
			if (action.hasReward(id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Indicate if the rewarded action has already been done
	 * 
	 * @param rewardedActionId
	 *            id of the rewarded action to check
	 * @return true if the rewarded action has be done and false otherwise
	 */
	public boolean hasAlreadyDone(String rewardedActionId) {
		// False while the done list has not been created.
		return rewardedActionsDone != null ? rewardedActionsDone
				.contains(rewardedActionId) : false;
	}

	public void AddRewardedActionDone(String rewardedActionId) {
		if (rewardedActionsDone == null)
			rewardedActionsDone = new LinkedList<String>();

		// Duplicates are not filtered. The same id added twice is stored twice and serialized
		// twice.
		rewardedActionsDone.add(rewardedActionId);
	}

	@Override
	public String getSerializationId() {
		return SERIALIZATION_ID;
	}

	@Override
	public JSONObject serialize() {
		JSONObject jsonObj = new JSONObject();

		try {
			// Serialize rewarded actions done
			JSONArray jsonArray = new JSONArray();
			// Requires the done list created by init or unserialize.
			for (String actionId : rewardedActionsDone) {
				jsonArray.put(actionId);
			}
			jsonObj.put(JSON_REWARDED_ACTIONS, jsonArray);

			// Serialize number of points acquired
			jsonObj.put(JSON_POINTS, nbPoints);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj;
	}

	@Override
	public void unserialize(JSONObject jsonObj) {
		try {
			if (jsonObj != null) {
				// Retrieve rewarded actions done
				JSONArray array = jsonObj.getJSONArray(JSON_REWARDED_ACTIONS);
				int nb = array.length();
				String actionId = null;

				if (rewardedActionsDone == null)
					rewardedActionsDone = new LinkedList<String>();

				for (int i = 0; i < nb; i++) {
					// Entries must be JSON strings for this cast.
					actionId = (String) array.get(i);
					// Appends to any ids already present. Nothing is deduplicated.
					rewardedActionsDone.add(actionId);
				}

				// Retrieve number of points acquired
				nbPoints = jsonObj.getInt(JSON_POINTS);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void checkForCustomAppDownload(Context context,
			AfterRewardListener listener) {
		// The id must map to a RewardedActionDownloadCustomApp for this cast. The result is null
		// when init did not add that action.
		RewardedActionDownloadCustomApp rewDLEdjing = (RewardedActionDownloadCustomApp) getRewardedActionById(ApplicationConfig.idRewardedActionDownloadEdjing);
		if (rewDLEdjing != null) {
			if (rewDLEdjing.checkForInstall(context))
				rewDLEdjing.afterInstall(context, listener);
		}
	}

	private void updateChannels(Context context) {
		ParseChannels parseChannels = new ParseChannels();
		// Tiers are tested from the highest down, which relies on REWARD_STEP1 <= REWARD_STEP2 <=
		// REWARD_STEP_FINAL. Each tier drops the channels of the lower tiers. For example, a
		// balance between STEP2 and STEP_FINAL adds level 2 and removes level 1 and has-points.
		// Zero or negative points add no channel, but the channels are still saved.
		if (nbPoints >= ApplicationConfig.REWARD_STEP_FINAL) {
			parseChannels.addChannel("has-unlocked-full-pack");
			parseChannels.removeChannel("is-at-level-2");
			parseChannels.removeChannel("is-at-level-1");
			parseChannels.removeChannel("has-points-but-is-not-at-level-1");
		} else if (nbPoints >= ApplicationConfig.REWARD_STEP2) {
			parseChannels.addChannel("is-at-level-2");
			parseChannels.removeChannel("is-at-level-1");
			parseChannels.removeChannel("has-points-but-is-not-at-level-1");
		} else if (nbPoints >= ApplicationConfig.REWARD_STEP1) {
			parseChannels.addChannel("is-at-level-1");
			parseChannels.removeChannel("has-points-but-is-not-at-level-1");
		} else if (nbPoints > 0) {
			parseChannels.addChannel("has-points-but-is-not-at-level-1");
		}

		ParseInstallationManager.getInstance().save(parseChannels);
	}

	/**
	 * Update the product related to the current number of points
	 */
	public void updateProductAccordingToPoints() {
		// Check if product presetSaver shall be unlocked
		if (ProductManager.getInstance().getFreeEffectLevel(this) >= 1
				&& !ProductManager.getInstance()
						.getProductById(ApplicationConfig.idProductPresetSaver)
						.isUnlocked()) {
			// Level 1 or higher unlocks the preset saver.
			ProductManager.getInstance().unlockProduct(
					ApplicationConfig.idProductPresetSaver,
					"unlocked");
		}

		// Check if product fade shall be unlocked
		if (ProductManager.getInstance().getFreeEffectLevel(this) == 2) {
			// Fade and bass booster are unlocked only when the level is exactly 2.
			if (!ProductManager.getInstance()
					.getProductById(ApplicationConfig.idProductFade)
					.isUnlocked()) {
				ProductManager.getInstance().unlockProduct(
						ApplicationConfig.idProductFade,
						"unlocked");
			}
			// Check if product bassBooster shall be unlocked
			if (!ProductManager.getInstance()
					.getProductById(ApplicationConfig.idProductBassBooster)
					.isUnlocked()) {
				ProductManager.getInstance().unlockProduct(
						ApplicationConfig.idProductBassBooster,
						"unlocked");
			}
		}

		// unlock the full pack
		if (ProductManager.getInstance().getFreeEffectLevel(this) == 3) {
			// Level 3 unlocks the whole pack.
			ProductManager.getInstance().unlockPack("unlocked");
		}
		// set it to the final step points in case of all products are unlocked
		if (ProductManager.getInstance().hasAllEffects()) {
			// This can lower or raise the balance, so it always ends equal to REWARD_STEP_FINAL.
			setPoints(ApplicationConfig.REWARD_STEP_FINAL);
		}

		// Save product datas
		SerializationManager.getInstance().save(
				RewardedActionManager.SERIALIZATION_ID);
	}
}
