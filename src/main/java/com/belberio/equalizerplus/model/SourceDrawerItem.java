package com.belberio.equalizerplus.model;

import app.model.AsyncResult;

/**
 * A drawer item representing a source.
 *
 */
public class SourceDrawerItem extends DrawerItem {

	protected final AsyncResult device;
	
	/**
	 * Constructor
	 * @param iconRes the icon resource
	 * @param device the source 
	 * @param title the title
	 */
	public SourceDrawerItem(int iconRes, AsyncResult device, String title) {
		// Every source item shares this id, so isSameItem tells sources apart by device priority
		// instead.
		super(-50, iconRes, title);
		this.device = device;
	}
	
	/**
	 * Gets the device.
	 * @return the device
	 */
	public AsyncResult getDevice() {
		return device;
	}
}
