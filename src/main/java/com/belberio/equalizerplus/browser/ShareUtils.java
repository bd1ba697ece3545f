/*
 * Launches Android intents for sharing: one opens a given URL in whichever app handles it, and two
 * build a share text from string resources and show a chooser. The two text-building methods read
 * ApplicationConfig.appPlatform to pick which store's strings go into the message. Every start
 * call is wrapped so that a failure only prints a stack trace and never reaches the caller.
 */
package com.belberio.equalizerplus.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;

public
class ShareUtils {

	public static final String URL_SHARE_TWITTER    = "https://twitter.com/ExampleAccount";
	public static final String URL_SHARE_FACEBOOK   = "https://www.facebook.com/exampleaccount?ref=hl";
	public static final String URL_SHARE_GOOGLE     = "https://plus.google.com/u/0/b/000000000000000000000/000000000000000000000/posts";
	public static final String URL_ABOUT            = "http://about.example";

	/**
	 * Sends an ACTION_VIEW intent for the parsed URL; if no app can handle it, the exception is
	 * caught here and the call silently does nothing.
	 */
	public static void shareUrl(Context context, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(i);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void shareMail(Context context) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String textMail = context.getString(R.string.mail_hello) + " ";

		// appPlatform 0 picks the Google Play strings and subject, 1 the Amazon ones; any other
		// value leaves the text as the greeting alone and sets no subject.
		if( ApplicationConfig.appPlatform == 0 ) {
			textMail += context.getString(R.string.mail_check_out_google_play);
			textMail += context.getString(R.string.mail_click_download_google_play);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mail_subject_google_play));
		}
		else if( ApplicationConfig.appPlatform == 1 ) {
			textMail += context.getString(R.string.mail_check_out_amazon);
			textMail += context.getString(R.string.mail_click_download_amazon);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mail_subject_amazon));
		}

		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_TEXT, textMail);
		try {
			// Wrapping the intent in a chooser lets the user pick the sending app each time,
			// titled with the share_using string.
			context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.share_using)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the same greeting and store text as shareMail but sets no subject, for apps that take
	 * plain text only.
	 */
	public static void shareGlobal(Context context) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String textMail = context.getString(R.string.mail_hello) + " ";

		if( ApplicationConfig.appPlatform == 0 ) {
			textMail += context.getString(R.string.mail_check_out_google_play);
			textMail += context.getString(R.string.mail_click_download_google_play);
		}
		else if( ApplicationConfig.appPlatform == 1 ) {
			textMail += context.getString(R.string.mail_check_out_amazon);
			textMail += context.getString(R.string.mail_click_download_amazon);
		}

		sendIntent.putExtra(Intent.EXTRA_TEXT, textMail);
		sendIntent.setType("text/plain");
		try {
			context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_using)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
