/*
 * Carries a rating dialog's settings through the dialog scheduler: the scale maximum and the
 * minimum rating counted as satisfied, with an id that ties the params to the rating dialog.
 */
package com.belberio.equalizerplus.popup.ratings;

import com.belberio.equalizerplus.utils.ui.dialog.IDialogParams;

public class RatingDialogParams implements IDialogParams {

    private float minToAction = 0;
    private int max = 0;

    public RatingDialogParams(int max, float minToAction) {
        this.max = max;
        this.minToAction = minToAction;
    }

    @Override
    public String getId() {
        return RatingsDialog.DIALOG_SCHEDULER_ID;
    }

    public int getMax() {
        return max;
    }

    public float getMinToAction() {
        return minToAction;
    }

}
