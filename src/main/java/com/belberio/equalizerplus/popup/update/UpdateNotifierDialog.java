/*
 * Shows an alert asking the user to update, with a message built from the two versions in
 * UpdateNotifierDialogParams, e.g. "update now : 1.2 -> 1.3". The negative button only dismisses.
 * The positive one opens the store link, ApplicationConfig.storeUrl followed by packageName,
 * through ShareUtils and then dismisses. Showing and closing are reported to an
 * IDialogSchedulerListener under DIALOG_SCHEDULER_ID, and that listener is set through
 * show(listener).
 */
package com.belberio.equalizerplus.popup.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.browser.ShareUtils;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.utils.ui.dialog.IDialog;
import com.belberio.equalizerplus.utils.ui.dialog.IDialogSchedulerListener;

public class UpdateNotifierDialog extends AlertDialog implements IDialog {

	public static final String DIALOG_SCHEDULER_ID = "UpdateNotifierDialog";

	private Context context;
	/**
	 * Passed to the scheduler on each reported dismiss; it is set to true here and not changed
	 * anywhere in this class.
	 */
	private boolean hasToShowNext;
	/**
	 * Stays null until show(listener) runs, and while it is null show() and dismiss() report
	 * nothing.
	 */
	private IDialogSchedulerListener listenerDialogScheduler;

	/**
	 * Build a popup to help the user to update the application.
	 * 
	 * @param context
	 * @param params
	 */
	public UpdateNotifierDialog(Context context, UpdateNotifierDialogParams params) {
		super(context);

		this.context = context;
		hasToShowNext = true;

		setTitle(R.string.ratings_title);

		setMessage("update now : " + params.getLastAppVersion() + " -> " + params.getNewAppVersion());
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnCancelClickListener());
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.save), new OnUpdateClickListener());
	}

	@Override
	public void show() {
		super.show();
		if (listenerDialogScheduler != null) {
			listenerDialogScheduler.onShow(DIALOG_SCHEDULER_ID);
		}
	}

	@Override
	public void dismiss() {
		// A button's handler dismisses, and the dialog then dismisses itself after the click:
		// only the dismiss that closes it is reported.
		boolean wasShowing = isShowing();
		super.dismiss();
		if (wasShowing && listenerDialogScheduler != null) {
			listenerDialogScheduler.onDismiss(DIALOG_SCHEDULER_ID, hasToShowNext);
		}
	}

	@Override
	public void show(IDialogSchedulerListener listenerDialogScheduler) {
		// super.show() skips the override above, and the listener is stored only after it, so this
		// call reports no onShow; the later dismiss still reports onDismiss.
		super.show();

		this.listenerDialogScheduler = listenerDialogScheduler;
	}

	@Override
	public String getId() {
		return DIALOG_SCHEDULER_ID;
	}

	class OnCancelClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			dismiss();
		}
	}

	class OnUpdateClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			ShareUtils.shareUrl(context, ApplicationConfig.storeUrl + ApplicationConfig.packageName);
			dismiss();
		}
	}
}
