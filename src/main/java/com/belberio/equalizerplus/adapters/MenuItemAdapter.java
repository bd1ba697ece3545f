/*
 * Shows rows of icon and title and highlights one chosen row: it gets the selection colour and
 * full opacity, while every other row has a transparent background and half opacity. getView calls
 * createView only when no recycled row is passed in, and createView stores a MenuItemViewHolder in
 * the row's tag. bindView then reads that tag and fills the row for the given position.
 * setSelectedPosition stores an index and forces the list to rebind its visible rows.
 */
package com.belberio.equalizerplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.equalizerplus.model.DrawerItem;
import com.nineoldandroids.view.ViewHelper;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.List;

public class MenuItemAdapter extends ArrayAdapter<DrawerItem> {

	/**
	 * Being an int field, this starts at 0, so the first row is highlighted until
	 * setSelectedPosition is called.
	 */
	protected int selectedPosition;
	protected final float unselectedAlpha = 0.5f;

	protected static class MenuItemViewHolder {
		ImageView iconView;
		TextView textView;
		View container;

		protected MenuItemViewHolder(View convertView) {
			iconView = convertView.findViewById(R.id.row_menu_item_icon);
			textView = convertView.findViewById(R.id.row_menu_item_text);
			container = convertView.findViewById(R.id.row_menu_item_container);
		}
	}

	public MenuItemAdapter(Context context, List<DrawerItem> menuItems) {
		super(context, R.layout.row_menu_item, menuItems);

	}

	protected void bindView(View view, int position) {
		DrawerItem menuItem = getItem(position);
		// The cast relies on createView having stored the holder as the tag, so only rows inflated
		// by this adapter may be passed in.
		MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) view
				.getTag();

		menuItemViewHolder.iconView.setImageResource(menuItem.getIconRes());
		menuItemViewHolder.textView.setText(menuItem.getTitle());

		// Both branches set the background and both alphas, because a recycled row still carries
		// the look of the row it showed before.
		if (position == selectedPosition) {
			menuItemViewHolder.container
					.setBackgroundColor(getContext().getResources().getColor(
							R.color.row_menu_item_selected_color));

			ViewHelper.setAlpha(menuItemViewHolder.iconView, 1f);
			ViewHelper.setAlpha(menuItemViewHolder.textView, 1f);

		} else {
			menuItemViewHolder.container
					.setBackgroundColor(getContext().getResources().getColor(
							R.color.transparent));

			ViewHelper.setAlpha(menuItemViewHolder.iconView, unselectedAlpha);
			ViewHelper.setAlpha(menuItemViewHolder.textView, unselectedAlpha);
		}
	}

	protected View createView(ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.row_menu_item, parent, false);
		MenuItemViewHolder menuItemViewHolder = new MenuItemViewHolder(view);
		view.setTag(menuItemViewHolder);
		return view;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		// Rebinding the visible rows moves the highlight; without this the old row would stay
		// highlighted until the list redrew.
		notifyDataSetChanged();
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = createView(parent);
		}
		bindView(convertView, position);
		return convertView;
	}
}
