/*
 * Callbacks a shown dialog reports to, plus registration of params for queued display.
 */
package com.belberio.equalizerplus.utils.ui.dialog;

public interface IDialogSchedulerListener {
	public void onShow(String dialogId);
	public void onDismiss(String dialogId, boolean hasToShowNext);
	
	public void register(IDialogParams dialog);
	public void unregister(IDialogParams dialog);
}
