/*
 * Drives the Google+ share reward. On creation it launches the connect-and-share activity with
 * action "post" and waits for its result. On RESULT_OK it logs stats, credits the fixed share
 * reward, marks the share action done and shows a dialog that finishes this activity when closed.
 * Any other result finishes it at once. The activity therefore stays on screen with its own layout
 * until both the share flow and the dialog have closed.
 */
package com.belberio.equalizerplus.store.rewardedaction.googlePlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.store.rewardedaction.RewardedAction;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.googlePlus.GooglePlusConnectAndShareActivity;

public class GooglePlusShareActivity extends Activity {

    /**
     * Request code matched in onActivityResult; results with other codes only reach the
     * superclass.
     */
    private static final int REQUEST_CODE_GOOGLE_PLUS_CONNECT = 1368;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_google_plus_share);

        connectToGooglePlus();
    }

    private void connectToGooglePlus() {
        Intent intent = new Intent(this, GooglePlusConnectAndShareActivity.class);
        // SINGLE_TOP reuses the connect activity if it is already at the top of the stack instead
        // of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("action", "post");
        startActivityForResult(intent, REQUEST_CODE_GOOGLE_PLUS_CONNECT);
    }

    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_GOOGLE_PLUS_CONNECT) {

            if (resultCode == RESULT_OK) {
                // Stats
                RewardedActionManager rewardedActionManager = RewardedActionManager.getInstance();
                RewardedAction mRewardedAction = rewardedActionManager.getRewardedActionById(ApplicationConfig.idRewardedActionGooglePlusShare);
                // logStats gets null stats params here, unlike the other reward paths, which pass
                // the caller's params.
                RewardedAction.logStats(mRewardedAction, null);

                // get points
                int nbPointsEarned = ApplicationConfig.REWARD_GOOGLEPLUS_SHARE;
                rewardedActionManager.rewardPoints(nbPointsEarned);

                rewardedActionManager.AddRewardedActionDone(ApplicationConfig.idRewardedActionGooglePlusShare);

                // Display dialog to congrat the user
                displayCongratulationsDialog(this, nbPointsEarned);
            } else {
                this.finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    private void displayCongratulationsDialog(Context context, int nbPointsEarned) {
        String messagePart1 = context.getString(R.string.social_reward_part1);
        String messagePart2 = context.getString(R.string.social_reward_part2_googleplus_share);

        // Display dialog to congrat the user
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.congratulations);
        builder.setMessage(messagePart1 + " " + nbPointsEarned + " " + messagePart2);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GooglePlusShareActivity.this.finish();
            }
        });
        // Consumes every key, including Back, so the first key event closes the dialog and the
        // activity together, the same as pressing OK.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                GooglePlusShareActivity.this.finish();
                return true;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
