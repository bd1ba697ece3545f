/*
 * Carries the installed and newest version strings that UpdateNotifierDialog puts in its message;
 * getId returns the dialog's own scheduler id, so the params and the dialog share one key.
 */
package com.belberio.equalizerplus.popup.update;

import com.belberio.equalizerplus.utils.ui.dialog.IDialogParams;

public class UpdateNotifierDialogParams implements IDialogParams {

	private String lastAppVersion;
	private String newAppVersion;
	
	public UpdateNotifierDialogParams(String lastAppVersion, String newAppVersion) {
		this.lastAppVersion = lastAppVersion;
		this.newAppVersion = newAppVersion;
	}
	
	@Override
	public String getId() {
		return UpdateNotifierDialog.DIALOG_SCHEDULER_ID;
	}

	public String getLastAppVersion() {
		return lastAppVersion;
	}

	public String getNewAppVersion() {
		return newAppVersion;
	}
}
