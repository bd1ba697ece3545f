package com.belberio.equalizerplus.store.rewardedaction;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.utils.DialogUtils;
import com.belberio.sdk.libappli.stats.StatsParams;

public class RewardedActionURL extends RewardedAction {

    public static final String SOURCE_FACEBOOK      = "Facebook";
    public static final String SOURCE_TWITTER       = "Twitter";
    public static final String SOURCE_GOOGLEPLUS    = "GooglePlus";

    private String type = null;
    private String url = null;

    public RewardedActionURL(String idRewardedAction, int nbPoints, int identifierTitle, String stringIdentifierImage, String stringIdentifierDone, String typeUrl, String url) {
        super(idRewardedAction, nbPoints, identifierTitle, stringIdentifierImage, stringIdentifierDone, true);
        this.type = typeUrl;
        this.url = url;
    }

    public void onAction(Context context, RewardedActionManager rewardedActionManager, StatsParams statsParams) {
        // Recorded before the link opens, so the action counts as done even when no app can handle
        // the intent.
        if (this.isOneShot == true) {
            rewardedActionManager.AddRewardedActionDone(defaultRewardId);
        }

        logStats(this, statsParams);

        Intent goToMarketIntent = null;

        if (SOURCE_FACEBOOK.equals(type)) {
            boolean isFacebookInstalled = true;
            // check if facebook is installed

            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws when the package is absent; any exception here is taken to
            // mean the app is not installed.
            try {
                pm.getPackageInfo("com.facebook.katana", 0);
            } catch (Exception e) {
                isFacebookInstalled = false;
            }

            if (isFacebookInstalled == false) {
                goToMarketIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                // Facebook page id
                String djitInternalPageId = "123456789012345";
                String internalPageUrl = "fb://profile/" + djitInternalPageId;
                goToMarketIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(internalPageUrl));
            }

        } else {
            goToMarketIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        }

        // open the page
        try {
            context.startActivity(goToMarketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int nbPointsEarned = getNbPoints();

        rewardedActionManager.rewardPoints(nbPointsEarned);

        // Save RewardedAction data
        SerializationManager.getInstance().save("RewardedActionManager");

        ProductManager productManager = ProductManager.getInstance();
        // When a free effect or pack is available the dialog is skipped, and the listener is the
        // only notification.
        if (productManager.hasFreeEffect(rewardedActionManager) == false && productManager.hasFreePack(rewardedActionManager) == false) {
            // Display pop up congratulation
            displayCongratulationsDialog(context, nbPointsEarned);
        }

        if (rewardListener != null) {
            rewardListener.afterReward(nbPointsEarned);
        }

    }

    /**
     * Builds "part1 N part2": for a Twitter source and 50 points it is part1 + " 50 " + the
     * Twitter text. For a null or unknown type the ending is ".", giving part1 + " 50 .".
     */
    protected void displayCongratulationsDialog(Context context, int nbPointsEarned) {

        // Get the congratulation string
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(context.getString(R.string.social_reward_part1));
        stringBuilder.append(" ").append(nbPointsEarned).append(" ");

        if (type != null) {
            if (type.equals(SOURCE_GOOGLEPLUS)) {
                stringBuilder.append(context.getString(R.string.social_reward_part2_googleplus));
            } else if (type.equals(SOURCE_FACEBOOK)) {
                stringBuilder.append(context.getString(R.string.social_reward_part2_facebook));
            } else if (type.equals(SOURCE_TWITTER)) {
                stringBuilder.append(context.getString(R.string.social_reward_part2_twitter));
            } else {
                stringBuilder.append(".");
            }
        } else {
            stringBuilder.append(".");
        }

        DialogUtils.displayInfoDialog(context, context.getString(R.string.congratulations), stringBuilder.toString());
    }


}
