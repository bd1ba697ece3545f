/*
 * Keeps the fixed catalog of splashes the app can show and finds them by splash id. The
 * constructor registers four full-pack offers as SplashId, each tied to a product id, and seven
 * rewarded-action offers as SplashRewardedAction, each tied to a rewarded-action id. The ids and
 * some drawables come from ApplicationConfig. Callers reach the catalog through getInstance and
 * can then ask whether a splash's target is already done or have the splash displayed, both by id.
 */
package com.belberio.equalizerplus.cohorte.splash;

import android.app.Activity;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.cohorte.data.CohorteSplashInfo;
import com.belberio.equalizerplus.config.ApplicationConfig;

import java.util.ArrayList;
import java.util.List;

public class SplashManager {
	/**
	 * Created on the first getInstance call and reused after that, so the catalog is built only
	 * once.
	 */
	private static SplashManager instance = null;

	/**
	 * Searched in insertion order and returns the first match, so a repeated id would hide any
	 * later entry with that id.
	 */
	private List<Splash> splashes = null;

	public static SplashManager getInstance() {
		if (instance == null) {
			instance = new SplashManager();
		}

		return instance;
	}

	private SplashManager() {
		splashes = new ArrayList<Splash>();

		// The pack without promotion passes subtitle 0, so SplashActivity shows an empty subtitle.
		splashes.add(new SplashId(ApplicationConfig.idSplashFullPackWithoutPromo,
				ApplicationConfig.idProductPack, new SplashIdResources(
						R.drawable.splash_image_fullpack,
						R.drawable.splash_icon_fullpack,
						R.string.product_pack, 0,
						R.string.product_pack_description, R.string.unlock)));
		// The discounted packs differ only in their related product id and subtitle; the related
		// id selects which product price SplashActivity looks up and shows.
		splashes.add(new SplashId(ApplicationConfig.idSplashFullPackPromo30,
				ApplicationConfig.idProductPackDiscount30, new SplashIdResources(
						R.drawable.splash_image_fullpack,
						R.drawable.splash_icon_fullpack,
						R.string.product_pack,
						R.string.product_pack_subtitle_discount_30,
						R.string.product_pack_description, R.string.unlock)));
		splashes.add(new SplashId(ApplicationConfig.idSplashFullPackPromo50,
				ApplicationConfig.idProductPackDiscount50, new SplashIdResources(
						R.drawable.splash_image_fullpack,
						R.drawable.splash_icon_fullpack,
						R.string.product_pack,
						R.string.product_pack_subtitle_discount_50,
						R.string.product_pack_description, R.string.unlock)));
		splashes.add(new SplashId(ApplicationConfig.idSplashFullPackPromo80,
				ApplicationConfig.idProductPackDiscount80, new SplashIdResources(
						R.drawable.splash_image_fullpack,
						R.drawable.splash_icon_fullpack,
						R.string.product_pack,
						R.string.product_pack_subtitle_discount_80,
						R.string.product_pack_description, R.string.unlock)));
		// For rewarded-action entries, the related id names the rewarded action. Its points fill
		// the price view in SplashActivity, and its done state is reported by
		// SplashRewardedAction.
		splashes.add(new SplashRewardedAction(ApplicationConfig.idSplashRewardedActionsLikeFacebook,
				ApplicationConfig.idRewardedActionFacebookLike,
				new SplashIdResources(R.drawable.splash_image_like_facebook,
						R.drawable.splash_icon_facebook,
						R.string.rewarded_action_like_facebook,
						R.string.splash_rewarded_action_subtitle_get_100,
						R.string.splash_rewarded_action_description,
						R.string.like)));
		splashes.add(new SplashRewardedAction(ApplicationConfig.idSplashRewardedActionsFollowTwitter,
				ApplicationConfig.idRewardedActionFollowTwitter,
				new SplashIdResources(R.drawable.splash_image_twitter,
						R.drawable.splash_icon_twitter,
						R.string.rewarded_action_follow_twitter,
						R.string.splash_rewarded_action_subtitle_get_100,
						R.string.splash_rewarded_action_description,
						R.string.follow)));
		splashes.add(new SplashRewardedAction(ApplicationConfig.idSplashRewardedActionsFollowGooglePlus,
				ApplicationConfig.idRewardedActionFollowGooglePlus,
				new SplashIdResources(R.drawable.splash_image_googleplus,
						R.drawable.splash_icon_googleplus,
						R.string.rewarded_action_follow_googleplus,
						R.string.splash_rewarded_action_subtitle_get_100,
						R.string.splash_rewarded_action_description,
						R.string.follow)));
		// SplashActivity's get-it click compares against this same splash id constant to add the
		// install tracking, so the two must stay the same value.
		splashes.add(new SplashRewardedAction(ApplicationConfig.idSplashRewardedActionsDownloadEdjing,
				ApplicationConfig.idRewardedActionDownloadEdjing,
				new SplashIdResources(ApplicationConfig.drawableSplashRewardDownloadEdjingApp,
						R.drawable.splash_icon_edjing,
						R.string.rewarded_action_download_edjing,
						R.string.splash_rewarded_action_subtitle_get_200,
						R.string.splash_rewarded_action_description,
						R.string.download)));
		splashes.add(new SplashRewardedAction(ApplicationConfig.idSplashRewardedActionsWatchVideo,
				ApplicationConfig.idRewardedActionWatchVideos,
				new SplashIdResources(ApplicationConfig.drawableSplashRewardWatchVideo,
						R.drawable.splash_icon_video,
						R.string.rewarded_action_watch_videos,
						R.string.splash_rewarded_action_subtitle_get_100,
						R.string.splash_rewarded_action_description,
						R.string.watch)));
		splashes.add(new SplashRewardedAction(ApplicationConfig.idSplashRewardedActionsWatchVideoDouble,
				ApplicationConfig.idRewardedActionWatchVideosDouble,
				new SplashIdResources(ApplicationConfig.drawableSplashRewardWatchVideoDouble,
						R.drawable.splash_icon_video,
						R.string.rewarded_action_watch_videos,
						R.string.splash_rewarded_action_subtitle_get_200,
						R.string.splash_rewarded_action_description,
						R.string.watch)));
		splashes.add(new SplashRewardedAction(ApplicationConfig.idSplashRewardedActionsTapjoy,
				ApplicationConfig.idRewardedActionDownloadApps,
				new SplashIdResources(R.drawable.splash_image_tapjoy,
						R.drawable.splash_icon_tapjoy,
						R.string.rewarded_action_download_apps,
						R.string.splash_rewarded_action_subtitle_get_up_to_10000,
						R.string.splash_rewarded_action_description,
						R.string.download)));
	}

	/**
	 * Returns false for an unknown id. Otherwise it asks the splash, which for rewarded actions
	 * asks RewardedActionManager.
	 */
	public boolean hasAlreadyDone(String id) {
		Splash splash = getSplashById(id);
		return splash != null ? splash.hasAlreadyDone() : false;
	}

	/**
	 * An id in info that matches no entry is ignored, so nothing is shown and no error is raised.
	 */
	public void displaySplash(Activity activity, CohorteSplashInfo info,
			String value) {
		Splash splash = getSplashById(info.getId());

		if (splash != null)
			splash.display(activity, info, value);
	}

	/**
	 * Compares each entry's id with equals and returns null when none matches.
	 */
	public Splash getSplashById(String id) {
		for (Splash splash : splashes) {
			if (splash.getId().equals(id))
				return splash;
		}

		return null;
	}
}
