/*
 * A fragment where the user enters a gift card code. The code is sent as a network request, and
 * the fragment is the request's listener. While the request runs, the entry layout is hidden and a
 * progress ring is shown. The sendInProgress flag lets initUI restore that state if the view is
 * recreated. On success, the reply's key and hash are checked with GiftCardChecker before the
 * product is unlocked and persisted, the cohort manager is notified and a dialog is shown whose OK
 * closes the activity. Server error codes 6, 7 and 8 get their own messages, and any other code
 * shows a no-internet message.
 */
package com.belberio.equalizerplus.giftcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.cohorte.CohorteManager;
import com.belberio.equalizerplus.communication.internet.request.NetworkRequestListener;
import com.belberio.equalizerplus.communication.internet.request.NetworkRequestManager;
import com.belberio.equalizerplus.communication.internet.request.requests.NetworkRequestGiftCard;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardFragment extends Fragment implements NetworkRequestListener {

    /**
     * Set in onAttach. It serves as the context for the request and the dialogs and is the
     * activity closed after an unlock, so callbacks need the fragment to be attached.
     */
    private Activity activity = null;
    private View originalView = null;

    private LinearLayout enterCodeLayout = null;
    private EditText codeEditText = null;
    private Button sendButton = null;
    private ProgressBar loadingRing = null;
    /**
     * Kept on the fragment rather than the view, so it survives onCreateView being called again
     * while a request is pending.
     */
    private boolean sendInProgress = false;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Init UI
        originalView = inflater.inflate(R.layout.activity_giftcard, container, false);
        // Must run after inflation, since initUI looks up every widget in originalView.
        initUI();


        return originalView;
    }

    /**
     * Initialize the UI
     */
    private void initUI() {

        // Get the link to the UI elements
        codeEditText = (EditText) originalView.findViewById(R.id.giftCardCodeEditText);
        sendButton = (Button) originalView.findViewById(R.id.giftCardtSendButton);
        sendButton.setOnClickListener(new OnSendButtonClickListener());
        enterCodeLayout = (LinearLayout) originalView.findViewById(R.id.enterCodeLayout);
        loadingRing = (ProgressBar) originalView.findViewById(R.id.loadingRing);

        // Shows the ring again if a send was already running when the view was rebuilt.
        if (sendInProgress) {
            showLoadingLayout();
        } else {
            showEnterCodeLayout();
        }
    }

    /**
     * Display the enter code layout
     */
    private void showEnterCodeLayout() {
        enterCodeLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the ring's space in the layout.
        loadingRing.setVisibility(View.INVISIBLE);
    }

    /**
     * Display the loading layout
     */
    private void showLoadingLayout() {
        enterCodeLayout.setVisibility(View.INVISIBLE);
        loadingRing.setVisibility(View.VISIBLE);
    }


    /**
     * Called when the request succeeded
     *
     * @param result
     */
    @Override
    public void onRequestSuccess(Object result) {

        // Cleared first, so every path below leaves the fragment ready for a new code.
        sendInProgress = false;

        showEnterCodeLayout();
        // The field is emptied whatever the outcome, so the user enters a fresh code after any
        // reply.
        codeEditText.setText("");

        if (result != null) {

            // The gift card request is expected to deliver a JSONObject holding the fields "key"
            // and "hash".
            JSONObject resultJSONObject = (JSONObject) result;
            try {
                // getString throws JSONException when a field is missing, which falls into the
                // invalid-code branch below.
                String productID = resultJSONObject.getString("key");
                String hash = resultJSONObject.getString("hash");
                // We must check the hash before unlocked the product

                if (GiftCardChecker.checkGiftCard(productID, hash)) {

                    // Unlock product
                    ProductManager productManager = ProductManager.getInstance();
                    // The unlock is tagged with "giftCard" as its source.
                    productManager.unlockProduct(productID, "giftCard");
                    // The product manager is saved right away, so the unlock persists past this
                    // session.
                    SerializationManager.getInstance().save("ProductManager");
                    // The full pack id gets its own cohort notification; every other product is
                    // reported as a purchase with points.
                    if (productID.equals(ApplicationConfig.idProductPack)) {
                        CohorteManager.getInstance().notifyPurchaseFullPack();
                    } else {
                        CohorteManager.getInstance().notifyPurchaseProductWithPoint();
                    }
                    // Pressing OK on this dialog finishes the host activity.
                    DialogUtils.displayInfoDialog(activity, R.string.info, R.string.giftcard_unlocked, new OnOkClickListener());
                } else {
                    DialogUtils.displayErrorDialog(activity, R.string.error, R.string.giftcard_invalid_code);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply is shown to the user as an invalid code.
                DialogUtils.displayErrorDialog(activity, R.string.error, R.string.giftcard_invalid_code);
            }

        } else {
            // A null result is also reported as an invalid code.
            DialogUtils.displayErrorDialog(activity, R.string.error, R.string.giftcard_invalid_code);
        }
    }

    /**
     * Called when the request encountered a problem.
     *
     * @param errorCode
     * @param errorMessage
     */
    @Override
    public void onRequestError(int errorCode, String errorMessage) {

        // Resets the same state as the success path, so the user can retry.
        sendInProgress = false;

        showEnterCodeLayout();
        codeEditText.setText("");

        // 6: code already used, 7: invalid code, 8: too many requests
        if (errorCode == 6) {
            DialogUtils.displayErrorDialog(activity, R.string.error, R.string.giftcard_code_already_used);
        } else if (errorCode == 7) {
            DialogUtils.displayErrorDialog(activity, R.string.error, R.string.giftcard_invalid_code);
        } else if (errorCode == 8) {
            DialogUtils.displayErrorDialog(activity, R.string.error, R.string.giftcard_too_much_requests);
        } else {
            // Any code other than 6, 7 or 8, including transport failures, is reported as having
            // no internet.
            DialogUtils.displayErrorDialog(activity, R.string.error, R.string.giftcard_no_internet);
        }
    }

    private class OnSendButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The code is sent exactly as typed, with no trimming, so a code of only spaces still
            // counts as non-empty.
            Editable code = codeEditText.getText();

            // Check if code is not empty
            if (code.length() > 0) {

                // We must show that the code is being sent
                showLoadingLayout();

                // Do a NetworkRequest to send the code
                NetworkRequestGiftCard networkRequestGiftCard = new NetworkRequestGiftCard(activity, code.toString());
                // This fragment receives the onRequestSuccess or onRequestError callback.
                networkRequestGiftCard.setRequestListener(GiftCardFragment.this);

                // We tag that the send is in progress
                sendInProgress = true;

                // Run the request
                NetworkRequestManager networkRequestManager = NetworkRequestManager.getInstance();
                // The request is queued and then the pending queue is run, so it is sent right
                // away.
                networkRequestManager.addRequest(networkRequestGiftCard);
                networkRequestManager.runPendingRequest();

            } else {
                // An empty field sends nothing and leaves the entry layout shown.
                DialogUtils.displayErrorDialog(activity, R.string.error, R.string.giftcard_no_code);
            }
        }
    }

    private class OnOkClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This closes the gift card screen once the unlock has been confirmed.
            activity.finish();
        }

    }
}
