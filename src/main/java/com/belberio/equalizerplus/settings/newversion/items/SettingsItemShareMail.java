/*
 * Settings entry whose click starts a share flow through ShareUtils. The type passed at
 * construction picks mail sharing or general app sharing.
 */
package com.belberio.equalizerplus.settings.newversion.items;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;

import com.belberio.equalizerplus.browser.ShareUtils;
import com.belberio.sdk.libappli.settings.SettingsItem;

public class SettingsItemShareMail extends SettingsItem {
	
	public static final int SHARE_MAIL = 0;
	public static final int SHARE_APP = 1;
	
	/**
	 * Set once in the constructor: 0 picks mail sharing and 1 picks general sharing.
	 */
	private int	type	= SHARE_MAIL;
	
	public SettingsItemShareMail(int title, String helpText, Drawable icon,
			AppCompatActivity a, int type) {
		super(title, helpText, false, true, icon, a, null);
		this.type = type;
	}

	@Override
	public void onClick() {
		switch (type) {
		case SHARE_MAIL:
			ShareUtils.shareMail(associatedActivity);
			break;
		case SHARE_APP:
			ShareUtils.shareGlobal(associatedActivity);
			break;
		// Any other value falls back to mail sharing; for example, type 5 behaves like SHARE_MAIL.
		default:
			ShareUtils.shareMail(associatedActivity);
			break;
		}
	}
}
