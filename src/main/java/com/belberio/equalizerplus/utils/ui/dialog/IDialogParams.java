/*
 * Parameters queued for a dialog; the id selects which dialog the factory builds.
 */
package com.belberio.equalizerplus.utils.ui.dialog;

public interface IDialogParams {
	
	public String getId();

}
