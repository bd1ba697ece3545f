/*
 * Builds a dialog from its parameters by matching the id string. Any id other than the two handled
 * here returns null, and the scheduler skips that entry.
 */
package com.belberio.equalizerplus.utils.ui.dialog;

import android.content.Context;

import com.belberio.equalizerplus.popup.ratings.RatingsDialog;
import com.belberio.equalizerplus.popup.update.UpdateNotifierDialog;
import com.belberio.equalizerplus.popup.update.UpdateNotifierDialogParams;

public class DialogFactory {
	
	public static IDialog createDialog(Context context, IDialogParams dialogParams) {
		String dialogId = dialogParams.getId();
		
		IDialog dialog = null;
		
		if(dialogId.equals("RatingsDialog")){
			dialog = new RatingsDialog(context, 5, 4.0f);
		}else if(dialogId.equals("UpdateNotifierDialog")){
			dialog = new UpdateNotifierDialog(context, (UpdateNotifierDialogParams) dialogParams);
		}
		
		return dialog;
	}

}
