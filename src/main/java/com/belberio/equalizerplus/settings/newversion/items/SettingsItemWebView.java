/*
 * Settings entry that opens its url with an ACTION_VIEW intent and lets the system choose the app.
 * The fragment class given at construction is passed to the base class, but this click handler
 * does not use it.
 */
package com.belberio.equalizerplus.settings.newversion.items;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belberio.sdk.libappli.settings.SettingsItem;

public class SettingsItemWebView extends SettingsItem {
	/**
	 * Set once in the constructor and parsed into a Uri on every click.
	 */
	private String url	= null;
	
	public SettingsItemWebView(int title, String helpText, Drawable icon, AppCompatActivity a,
			Class<? extends Fragment> fragmetClass, String url) {
		super(title, helpText, false, true, icon, a, fragmetClass);
		this.url = url;
	}
	
	@Override
	public void onClick() {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// If no activity can handle the intent, the exception is printed and the click has no
		// visible effect.
		try {
			associatedActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
