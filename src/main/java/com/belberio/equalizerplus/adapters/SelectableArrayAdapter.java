/*
 * Base class for lists of equalizer presets in which at most one row is selected, tracked by its
 * index. Subclasses supply initView, which runs once for each row inflated from the given layout,
 * and bindView, which runs on every getView. The selected row and rows to remove are both found by
 * matching preset ids, not object identity.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belberio.equalizerplus.model.EqualizerPreset;

import java.util.List;

public abstract class SelectableArrayAdapter extends
		ArrayAdapter<EqualizerPreset> {
	/**
	 * -1 means no row is selected; a null selection resets to this value.
	 */
	protected int selectedPosition = -1;
	private int layoutResId;

	public SelectableArrayAdapter(Context context, int layoutResId,
			List<EqualizerPreset> items, EqualizerPreset selectedItem) {
		super(context, layoutResId, items);
		this.layoutResId = layoutResId;
		// Runs after super so the items passed in are already in the adapter and the selection can
		// be matched against them.
		setSelectedItem(selectedItem);
	}

	abstract void initView(View view);

	abstract void bindView(View view, int position);

	/**
	 * Remove from the Adapter an item based on its Id.
	 * 
	 * @param id
	 *            The id of the EqualizerPreset to remove.
	 * @return true if we have successfully deleted the id. False otherwise.
	 */
	public boolean removeById(long id) {
		boolean done = false;

		// Stops at the first match, so only one preset with a given id is removed per call.
		for (int i = 0; i < this.getCount(); ++i) {
			EqualizerPreset item = getItem(i);
			if (item.getId() == id) {
				remove(item);
				done = true;
				break;
			}
		}

		return done;
	}

	public void setSelectedItem(EqualizerPreset selectedItem) {
		if (null != selectedItem) {

			// When no item has a matching id, selectedPosition keeps its previous value.
			for (int i = 0; i < this.getCount(); ++i) {
				EqualizerPreset equalizerPreset = getItem(i);
				if (equalizerPreset.getId() == selectedItem.getId()) {
					selectedPosition = i;
					break;
				}
			}

		} else {
			selectedPosition = -1;
		}
		// Rows are redrawn on every call, even when the selection did not change.
		notifyDataSetChanged();
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(getContext()).inflate(
					layoutResId, parent, false);
			initView(convertView);
		}
		bindView(convertView, position);
		return convertView;
	}
}
