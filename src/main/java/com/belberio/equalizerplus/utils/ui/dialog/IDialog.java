/*
 * A dialog the scheduler can show, which reports back through the given listener.
 */
package com.belberio.equalizerplus.utils.ui.dialog;

public interface IDialog {

	public void show(IDialogSchedulerListener listener);
	
	public String getId();
}
