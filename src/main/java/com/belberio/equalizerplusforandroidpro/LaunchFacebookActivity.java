/*
 * Turns incoming social-gift links into result screens. On each resume it inspects the current
 * intent for a Facebook `request_ids` URI, a `received_points` extra, or a Google+ deep link.
 * Facebook request ids are sent to a connect activity for a result, and onActivityResult handles
 * the reply. Google+ links are parsed directly. Each path ends in checkUserNotExceededGiftLimit or
 * a pointsCallbacks method, which opens the matching screen and finishes this activity.
 * pointsCallbacks is built in onCreate, so it exists before onResume can use it.
 */
package com.belberio.equalizerplusforandroidpro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.belberio.equalizerplus.store.rewardedaction.socialgifts.EnumSocialGiftAction;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.EnumSocialGiftSource;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.GiftLimitByDay;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.IPointsCallbacks;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities.FacebookAlreadyEarnedActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities.FacebookAskedActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities.FacebookEarnedActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities.GooglePlusAlreadyEarnedActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities.GooglePlusAskedActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.activities.GooglePlusEarnedActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.facebook.FacebookConnectAndShareActivity;
import com.belberio.equalizerplus.store.rewardedaction.socialgifts.model.Gift;
import com.google.android.gms.plus.PlusShare;

/**
 * This class handles gift requests received from Facebook and Google+
 */
public class LaunchFacebookActivity extends Activity {

    /**
     * Points credited for each accepted gift, stored in the Gift record passed to GiftLimitByDay.
     */
    public static final int POINTS_TO_EARN = 500;
    /**
     * Boolean extra that, when true, credits a Facebook gift straight from the sender and
     * sender_id extras without contacting Facebook.
     */
    public static final String RECEIVED_POINTS_KEY = "received_points";
    /**
     * Extra name under which the chosen Facebook request id is handed to the connect activity.
     */
    public static final String REQUEST_ID_KEY = "request_id";
    public static final String ALREADY_EARNED_POINTS_KEY = "already_earned_points";

    /**
     * Every outcome goes through this object, and each of its methods starts a screen and then
     * finishes this activity.
     */
    private IPointsCallbacks pointsCallbacks;

    /**
     * Matched in onActivityResult to recognise the reply from FacebookConnectAndShareActivity.
     */
    private final int REQUEST_CODE_GET_SENDER_NAME_FACEBOOK= 83548;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callbacks must exist before onResume, which may call them on the first pass.
        setCallbacks();
        setContentView(R.layout.activity_launch_facebook);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes the next onResume examine the new link, not the one
        // that first launched this activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // Both checks run on every resume, including the return from the connect activity;
        // onActivityResult clears the data URI first, so the same request id is not sent out
        // again.
        getNewPointsIfReceivedFromFacebook();
        getNewPointsIfReceivedFromGoogle();
        super.onResume();
    }

    private void getNewPointsIfReceivedFromFacebook() {
        // Check if the intent data carries Facebook request ids
        Uri intentUri = getIntent().getData();
        if (intentUri != null) {

            // Facebook supplies the request ids as one comma-separated query parameter.
            String requestIdParam = intentUri.getQueryParameter("request_ids");
            if (requestIdParam != null) {
                String array[] = requestIdParam.split(",");

                // Only the last id is used, e.g. "111,222,333" gives "333"; an empty parameter
                // splits to a single empty string, which is passed on as is.
                String requestId = array[array.length - 1];
                Log.i("Facebook", requestId);
                getSenderNameFromFacebook(requestId);
            }
        }

        // Check if the intent extras say points were received
        if (getIntent().getBooleanExtra(RECEIVED_POINTS_KEY, false)) {
            // The extra is read from the current intent on every resume, together with the sender
            // and sender_id extras.
            checkUserNotExceededGiftLimit(POINTS_TO_EARN, getIntent().getStringExtra("sender"), getIntent().getStringExtra("sender_id"),
                    EnumSocialGiftSource.FACEBOOK);
        }
    }

    private void getNewPointsIfReceivedFromGoogle() {
        // PlusShare returns null when the intent carries no Google+ deep link, so ordinary
        // launches skip this path.
        String deepLinkId = PlusShare.getDeepLinkId(getIntent());
        if (deepLinkId != null) {
            checkReceivedPointsFromGooglePlus(deepLinkId);
        }
    }

    private void checkReceivedPointsFromGooglePlus(String deepLinkId) {
        // Expected form is "prefix/sender/senderId", e.g. "gift/Sam_Lee/42" gives prefix "gift",
        // sender "Sam Lee", senderId "42".
        String[] deepLinkTab = deepLinkId.split("/");

        Log.i("deepLinkId", deepLinkId);

        // A link with fewer than three segments cannot be parsed, so the user is sent to the main
        // screen instead.
        if (deepLinkTab.length < 3) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        String deepLinkPrefix = deepLinkTab[0];
        String sender = deepLinkTab[1];
        String senderId = deepLinkTab[2];

        // Replace _ by white spaces
        sender = sender.replace("_", " ");
        // The id is decoded the same way as the name, so the daily-limit check and the stored Gift
        // both use the form with spaces.
        senderId = senderId.replace("_", " ");

        // "gift" credits points subject to the limit check, "ask" opens the asked screen for the
        // sender, and any other prefix goes to the main screen.
        if ("gift".equals(deepLinkPrefix)) {
            checkUserNotExceededGiftLimit(POINTS_TO_EARN, sender, senderId, EnumSocialGiftSource.GOOGLE_PLUS);
        } else if ("ask".equals(deepLinkPrefix)) {
            pointsCallbacks.onUserWantsPoints(sender, EnumSocialGiftSource.GOOGLE_PLUS);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void getSenderNameFromFacebook(String requestId) {
        // Need Facebook connect
        Intent intent = new Intent(this, FacebookConnectAndShareActivity.class);
        intent.putExtra(REQUEST_ID_KEY, requestId);
        startActivityForResult(intent, REQUEST_CODE_GET_SENDER_NAME_FACEBOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset the intent data so the same requests are not handled again
        getIntent().setData(null);

        if (requestCode == REQUEST_CODE_GET_SENDER_NAME_FACEBOOK) {
            // Any non-OK result, such as a cancel, is reported as already earned under the generic
            // name "Your friend".
            if (resultCode == Activity.RESULT_OK) {
                String sender = data.getStringExtra("sender");
                String senderId = data.getStringExtra("sender_id");
                int points_to_earn = POINTS_TO_EARN;
                String action = data.getStringExtra("action");

                if ("gift".equals(action)) {
                    // The connect side can report the gift as already used. Otherwise the local
                    // limit is checked, but only when both sender and senderId are present; if
                    // either is null, no callback runs and this activity stays open.
                    boolean userAlreadyEarnedPoints = data.getBooleanExtra("already_earned_points", false);
                    if (userAlreadyEarnedPoints) {
                        pointsCallbacks.onUserAlreadyEarnedPoints(sender, EnumSocialGiftSource.FACEBOOK);
                    } else if (sender != null && senderId != null) {
                        checkUserNotExceededGiftLimit(points_to_earn, sender, senderId, EnumSocialGiftSource.FACEBOOK);
                    }
                } else if ("ask".equals(action)) {
                    pointsCallbacks.onUserWantsPoints(sender, EnumSocialGiftSource.FACEBOOK);
                } else {
                    // A missing or unknown action returns the user to the main screen.
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                pointsCallbacks.onUserAlreadyEarnedPoints("Your friend", EnumSocialGiftSource.FACEBOOK);
            }
        }
    }

    /**
     * Lets a sender id give points only when GiftLimitByDay reports no earlier gift from it. The
     * first gift is recorded with the current time and the points, then the earned screen is
     * shown; a repeat shows the already-earned screen.
     */
    private void checkUserNotExceededGiftLimit(int points_earned, String sender, String sender_id, EnumSocialGiftSource source) {
        if (!GiftLimitByDay.userAlreadyReceivedPointsFromThisPerson(this, sender_id)) {
            // Recording the gift before the callback means a later link from the same sender id
            // takes the already-earned branch.
            GiftLimitByDay.addGift(this, new Gift(sender, sender_id, System.currentTimeMillis(), points_earned));
            pointsCallbacks.onPointsReceived(sender, source);
        } else {
            pointsCallbacks.onUserAlreadyEarnedPoints(sender, source);
        }
    }

    private void setCallbacks() {
        // Each method picks the target screen and the give_or_ask_source action value from the
        // source, adds the sender, starts the screen with FLAG_ACTIVITY_SINGLE_TOP and finishes
        // this activity.
        pointsCallbacks = new IPointsCallbacks() {

            @Override
            public void onUserWantsPoints(String sender, EnumSocialGiftSource activitySource) {
                Intent intent = null;
                switch (activitySource) {
                    case FACEBOOK:
                        intent = new Intent(LaunchFacebookActivity.this, FacebookAskedActivity.class);
                        intent.putExtra("give_or_ask_source", EnumSocialGiftAction.FACEBOOK_ASKED_GIVE_POINTS.getValue());
                        break;

                    case GOOGLE_PLUS:
                        intent = new Intent(LaunchFacebookActivity.this, GooglePlusAskedActivity.class);
                        intent.putExtra("give_or_ask_source", EnumSocialGiftAction.GOOGLE_PLUS_ASKED_GIVE_POINTS.getValue());
                        break;

                    default:
                        break;
                }

                intent.putExtra("sender", sender);
                // SINGLE_TOP reuses the target screen if it is already on top instead of stacking
                // another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Finishing removes this activity from the back stack, so Back from the result
                // screen does not come here.
                finish();
            }

            @Override
            public void onUserAlreadyEarnedPoints(String sender, EnumSocialGiftSource activitySource) {
                Intent intent = null;
                switch (activitySource) {
                    case FACEBOOK:
                        intent = new Intent(LaunchFacebookActivity.this, FacebookAlreadyEarnedActivity.class);
                        intent.putExtra("give_or_ask_source", EnumSocialGiftAction.FACEBOOK_ALREADY_EARNED_ASK_POINTS.getValue());
                        break;

                    case GOOGLE_PLUS:
                        intent = new Intent(LaunchFacebookActivity.this, GooglePlusAlreadyEarnedActivity.class);
                        intent.putExtra("give_or_ask_source", EnumSocialGiftAction.GOOGLE_PLUS_ALREADY_EARNED_ASK_POINTS.getValue());
                        break;

                    default:
                        break;
                }

                // Same launch steps as onUserWantsPoints, with the already-earned screens and
                // action values.
                intent.putExtra("sender", sender);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onPointsReceived(String sender, EnumSocialGiftSource activitySource) {
                Intent intent = null;
                switch (activitySource) {
                    case FACEBOOK:
                        intent = new Intent(LaunchFacebookActivity.this, FacebookEarnedActivity.class);
                        intent.putExtra("give_or_ask_source", EnumSocialGiftAction.FACEBOOK_POINTS_EARNED_GIVE_POINTS.getValue());
                        break;

                    case GOOGLE_PLUS:
                        intent = new Intent(LaunchFacebookActivity.this, GooglePlusEarnedActivity.class);
                        intent.putExtra("give_or_ask_source", EnumSocialGiftAction.GOOGLE_PLUS_POINTS_EARNED_GIVE_POINTS.getValue());
                        break;

                    default:
                        break;
                }

                // Same launch steps again, with the earned screens and action values.
                intent.putExtra("sender", sender);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        };
    }
}
