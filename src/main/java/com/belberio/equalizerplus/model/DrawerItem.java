package com.belberio.equalizerplus.model;

/**
 * Represents an item in {@link com.belberio.equalizerplus.adapters.MenuItemAdapter}.
 *
 */
public class DrawerItem {

	protected final int id;
	protected final int iconRes;
	protected final String title;
	protected final boolean enabled;

	/**
	 * Items built with this constructor are always enabled, so selecting one moves the drawer
	 * selection.
	 */
	public DrawerItem(int id, int iconRes, String title) {
		this.id = id;
		this.iconRes = iconRes;
		this.title = title;
		this.enabled = true;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * {@code true} means that the Item can be selected.
	 * @return {@code true} if the item can be selected, {@code false}
	 * 			otherwise
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * A disabled item is still passed to onDrawerItemSelected but never becomes the selected
	 * position.
	 */
	public DrawerItem(int id, int iconRes, String title, boolean enabled) {
		this.id = id;
		this.iconRes = iconRes;
		this.title = title;
		this.enabled = enabled;
	}
}
