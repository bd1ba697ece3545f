package com.belberio.equalizerplus.grid;

import android.content.Context;
import android.widget.GridView;

/**
 * {@link com.belberio.equalizerplus.grid.GridController} factory.
 */
public final class GridControllerFactory {

	/**
	 * Create a {@link com.belberio.equalizerplus.grid.GridController}.
	 * @param context the context which hosts the grid view.
	 * @param gridView the grid view to be managed.
	 * @return a new {@link com.belberio.equalizerplus.grid.GridController} for the given view.
	 */
	public static GridController create(Context context, GridView gridView) {
		// Fails fast with IllegalArgumentException, so a null never reaches the package-private
		// constructor.
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null.");
		}

		if (gridView == null) {
			throw new IllegalArgumentException("GridView cannot be null.");
		}

		return new GridControllerImpl(context, gridView);
	}
}
