/*
 * Builds and shows Android alert and progress dialogs from either string resource ids or plain
 * strings. Each alert display method goes through buildDialogBase to set the title and message,
 * adds one or two buttons, then hands the builder to showDialog, which creates and shows the
 * dialog and returns it. Overloads without a button label or listener fall back to the R.string.ok
 * label and a listener that does nothing, so callers supply only what differs.
 */
package com.belberio.equalizerplus.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belberio.equalizerplus.R;

public class DialogUtils
{
	/**
	 * Construct a basic dialog
	 * @param context
	 * @param titleStringId
	 * @param messageStringId
	 * @return
	 */
	public static AlertDialog.Builder buildDialogBase(Context context, int titleStringId, int messageStringId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titleStringId);
		dialog.setMessage(messageStringId);
		return dialog;
	}
	
	/**
	 * Construct a basic dialog
	 * @param context
	 * @param titleStringId
	 * @param messageStringId
	 * @return
	 */
	public static AlertDialog.Builder buildDialogBase(Context context, String titleStringId, String messageStringId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titleStringId);
		dialog.setMessage(messageStringId);
		return dialog;
	}
	
	/**
	 * Show the dialog
	 * @param dialogBase
	 * @return
	 */
	public static AlertDialog showDialog(AlertDialog.Builder dialogBase) {
		// create() sits outside the try, so a failure while building the dialog still reaches the
		// caller; only a failure in show() is swallowed.
		AlertDialog exitDialog = dialogBase.create();
		// Any exception from show() is ignored, so the caller still gets the created dialog back
		// even when it may not be on screen.
		try
		{
			exitDialog.show();
		} catch (Exception e)
		{
		}
		return exitDialog;
	}
	
	public static AlertDialog displayInfoDialog(Context context, int titleStringId, int messageStringId) {
        // Defaults the button to R.string.ok with a no-op listener; clicking still closes the
        // dialog because AlertDialog buttons dismiss it on their own.
        return displayInfoDialog(context, titleStringId, messageStringId, R.string.ok, new DummyClickListener());
    }
	
	public static AlertDialog displayInfoDialog(Context context, int titleStringId, int messageStringId, DialogInterface.OnClickListener listenerClick) {
		return displayInfoDialog(context, titleStringId, messageStringId, R.string.ok, listenerClick);
	}
	
	public static AlertDialog displayInfoDialog(Context context, int titleStringId, int messageStringId, int buttonMessage, DialogInterface.OnClickListener listenerClick) {
		AlertDialog.Builder dialogBase = DialogUtils.buildDialogBase(context, titleStringId, messageStringId);
		dialogBase.setPositiveButton(buttonMessage, listenerClick);
        return DialogUtils.showDialog(dialogBase);
	}
	
	public static AlertDialog displayInfoDialog(Context context, String titleStringId, String messageStringId) {
		// Resolves the ok label with context.getString so the String-based overload can be reused
		// unchanged.
		return displayInfoDialog(context, titleStringId, messageStringId, context.getString(R.string.ok), new DummyClickListener());
    }
	
	public static AlertDialog displayInfoDialog(Context context, String titleStringId, String messageStringId, String buttonMessage, DialogInterface.OnClickListener listenerClick) {
		AlertDialog.Builder dialogBase = DialogUtils.buildDialogBase(context, titleStringId, messageStringId);
		dialogBase.setPositiveButton(buttonMessage, listenerClick);
        return DialogUtils.showDialog(dialogBase);
	}
	
	/**
	 * Adds both a positive and a negative button, each with its own label resource and listener,
	 * on top of the same title and message base.
	 */
	public static AlertDialog displayInfoDialog(Context context, int titleStringId, int messageStringId, int buttonMessagePositive, int buttonMessageNegative,
			DialogInterface.OnClickListener listenerClickPositive, DialogInterface.OnClickListener listenerClickNegative) {
		AlertDialog.Builder dialogBase = DialogUtils.buildDialogBase(context, titleStringId, messageStringId);
		dialogBase.setPositiveButton(buttonMessagePositive, listenerClickPositive);
		dialogBase.setNegativeButton(buttonMessageNegative, listenerClickNegative);
        return DialogUtils.showDialog(dialogBase);
	}
	
	/**
	 * Gives the error dialog a single negative Cancel button whose listener is empty, so a click
	 * only dismisses it.
	 */
	public static AlertDialog displayErrorDialog(Context context, int titleStringId, int messageStringId) {
        AlertDialog.Builder ad = buildDialogBase(context, titleStringId, messageStringId);
        ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
				}
			});
		return showDialog(ad);
    }
	
	/**
	 * Builds a ProgressDialog directly instead of through AlertDialog.Builder; as in showDialog, a
	 * failure in show() is swallowed and the dialog is still returned for the caller to dismiss
	 * later.
	 */
	public static ProgressDialog displayProgressDialog(Context context, int messageStringId) {
        ProgressDialog progressDlg = new ProgressDialog(context);
        progressDlg.setMessage(context.getString(messageStringId));
        try
		{
			progressDlg.show();
		} catch (Exception e)
		{
		}
		return progressDlg;
    }
    
    /**
     * Shared by the default overloads as the button listener; its empty body leaves the dialog's
     * own dismiss as the only effect of a click.
     */
    private static class DummyClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

        }
    }
}
