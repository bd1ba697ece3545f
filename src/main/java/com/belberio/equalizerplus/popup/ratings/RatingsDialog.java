package com.belberio.equalizerplus.popup.ratings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.support.ui.SupportActivity;
import com.belberio.equalizerplus.utils.ui.dialog.IDialog;
import com.belberio.equalizerplus.utils.ui.dialog.IDialogSchedulerListener;

/**
 * Rating dialog panel
 *
 */
public class RatingsDialog extends Dialog implements IDialog {
    /**
     * ID for dialog in dialog scheduler
     */
    public static final String DIALOG_SCHEDULER_ID = "RatingsDialog";
    /**
     * Minimum for user to go to market if satisfied
     */
    private float minToAction = 0;
    /**
     * Flag passed to the dialog scheduler on dismiss, telling if the next dialog has to be shown
     */
    private boolean hasToShowNext = true;
    /**
     * Context from the creation activity
     */
    private Context context = null;
    /**
     * Rating layout
     */
    private RelativeLayout layoutRatings = null;
    /**
     * Improvements panel layout
     */
    private RelativeLayout layoutImprovements = null;
    /**
     * Dialog scheduler listener
     */
    private IDialogSchedulerListener listenerDialogScheduler;

    /**
     * Construct rating dialog of given params
     *
     * @param context  current context
     * @param max      maximum rating of the bar
     * @param minToAction minimum rating to go on finish action
     */
    public RatingsDialog(Context context, int max, float minToAction) {
        super(context);
        this.context = context;

        // set attributes
        hasToShowNext = true;
        this.minToAction = minToAction;

        // set title and main content
        setTitle(R.string.ratings_title);
        setContentView(R.layout.ratings_layout);

        // find layouts
        layoutRatings = (RelativeLayout) findViewById(R.id.relativeLayoutRatings);
        layoutImprovements = (RelativeLayout) findViewById(R.id.relativeLayoutImprovements);

        // link button
        Button buttonImprovements = (Button) findViewById(R.id.buttonImprovements);
        buttonImprovements.setOnClickListener(new OnSupportClickListener());

        // set up custom rating bar
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setMax(max);
        ratingBar.setOnRatingBarChangeListener(new OnCustomRatingBarChangeListener());
    }

    @Override
    public void show() {
        super.show();

        // onShow is reported only from this method once a listener exists; show(listener) calls
        // super.show directly and reports nothing.
        if (listenerDialogScheduler != null) {
            listenerDialogScheduler.onShow(DIALOG_SCHEDULER_ID);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (listenerDialogScheduler != null) {
            // hasToShowNext tells the scheduler whether to continue with the next queued dialog.
            // The store and support paths set it to false before dismissing.
            listenerDialogScheduler.onDismiss(DIALOG_SCHEDULER_ID, hasToShowNext);
        }

    }

    @Override
    public void show(IDialogSchedulerListener listenerDialogScheduler) {
        super.show();

        // The listener is stored after showing, so it is in place for the later dismiss callback.
        this.listenerDialogScheduler = listenerDialogScheduler;
    }

    @Override
    public String getId() {
        return DIALOG_SCHEDULER_ID;
    }

    /**
     * click listener for custom RatingBar
     */
    class OnCustomRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Every change is recorded and ends future prompts, including changes not made by the
            // user, because fromUser is ignored.
            RatingsManager.getInstance().rate(rating);

            // if good rate, go to market, else change layout to let user give improvements
            if (rating >= minToAction) {
                hasToShowNext = false;
                dismiss();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ApplicationConfig.storeUrl + ApplicationConfig
                        .packageName));

                try {
                    // If no activity can handle the store intent, the error is only logged instead
                    // of crashing the app.
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                setTitle(R.string.feedback_title);
                layoutRatings.setVisibility(View.GONE);
                layoutImprovements.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * click listener for support activity button
     */
    class OnSupportClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SupportActivity.class);
            intent.putExtra("address", 0);
            intent.putExtra("object", 1);

            context.startActivity(intent);

            hasToShowNext = false;
            dismiss();
        }
    }
}
