package com.belberio.equalizerplus.store.rewardedaction.socialgifts.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.EnumSocialGiftAction;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities.AbstractActionActivity;

/**
 * Asks friends for points or gives them points through Facebook, as the extra
 * "give_or_ask_source" says: a friend who asked or gave is given points, a user who already
 * earned asks a new friend. The request is sent by FacebookConnectAndShareActivity.
 */
public class FacebookAskOrGiveActivity extends Activity {

    private static final int REQUEST_CODE_FACEBOOK_ASK_OR_GIVE = 6142;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EnumSocialGiftAction action = EnumSocialGiftAction.fromInteger(
                getIntent().getIntExtra(AbstractActionActivity.GIFT_OR_ASK_ACTION_KEY, -1));

        // Ask when the points were already earned, give otherwise
        Intent intent = new Intent(this, FacebookConnectAndShareActivity.class);
        intent.putExtra(FacebookConnectAndShareActivity.EXTRA_KEY_ACTION,
                action == EnumSocialGiftAction.FACEBOOK_ALREADY_EARNED_ASK_POINTS ? "ask" : "gift");
        startActivityForResult(intent, REQUEST_CODE_FACEBOOK_ASK_OR_GIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_FACEBOOK_ASK_OR_GIVE && resultCode == RESULT_OK) {
            boolean asked = "ask".equals(data.getStringExtra(FacebookConnectAndShareActivity.EXTRA_KEY_ACTION));
            new AlertDialog.Builder(this)
                    .setTitle(asked ? R.string.facebook_gift_message_sent_asked : R.string.facebook_gift_message_sent_gift)
                    .setMessage(asked ? R.string.facebook_gift_message_sent_detail_asked : R.string.facebook_gift_message_sent_detail_gift)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            finish();
        }
    }
}
