/*
 * Signs in to Google+ with a PlusClient, optionally opens a Google+ share dialog, and reports the
 * outcome to its caller as RESULT_OK or RESULT_CANCELED. onResume reads the caller's extras: the
 * presence of "silent" skips the success dialog, and "action" (ask, gift or post) selects the
 * share text, the call-to-action and the request code. onStart connects the client. onConnected
 * stores the connected flag, sets a positive result, then either shares or finishes, and also
 * fetches an OAuth token on a worker thread and passes it to a network request. Connection-error
 * resolution, token recovery and the share outcome all return through onActivityResult, and the
 * share outcome ends the activity.
 */
package com.belberio.equalizerplus.store.rewardedaction.socialgifts.googlePlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.auth.DjitAuthGoogleListener;
import com.belberio.equalizerplus.communication.internet.request.NetworkRequestManager;
import com.belberio.equalizerplus.communication.internet.request.requests.NetworkRequestGetDjitToken;
import com.belberio.equalizerplus.store.rewardedaction.googlePlus.GooglePlusTools;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

public class GooglePlusConnectAndShareActivity extends Activity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, DjitAuthGoogleListener
{

	private static final String TAG = "GooglePlusActivity";
	/**
	 * These scopes are set on the client and are reused to build the scope string for the token
	 * request.
	 */
	private static final String GOOGLE_PLUS_SCOPES = "https://www.googleapis.com/auth/plus.login";
	private static final String GOOGLE_PLUS_OPENID = "openid";
	private static final String GOOGLE_PLUS_EMAIL = "email";

	/**
	 * Call-to-action URLs are built from this base: for ask and gift the base is followed by
	 * GOOGLE_PLUS_SOCIAL and the action, and for post the base is used alone.
	 */
	public static final String GOOGLE_PLUS_SHARE_BASE_URL = "http://app-share.example/";
	public static final String GOOGLE_PLUS_SOCIAL = "social/";

	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/** Request code use to retrieve the auth code from google */
	private static final int AUTH_CODE_REQUEST_CODE = 1297;

	private static final int REQUEST_CODE_ASK_POINTS = 9398;
	private static final int REQUEST_CODE_GIVE_POINTS = 1385;
	private static final int REQUEST_CODE_SHARE = 4358;

	private PlusClient mPlusClient;
	private ProgressDialog mConnectionProgressDialog;

	/**
	 * Set to true in onResume when the silent extra is present, whatever its value; nothing in
	 * this class sets it back to false.
	 */
	private boolean silentConnection = false;
	private String action = null;

	static final String EXTRA_KEY_ACTION = "action";
	static final String EXTRA_KEY_SILENT = "silent";
	static final String EXTRA_KEY_GIVE_OR_ASK_SOURCE = "give_or_ask_source";

	private static final String EXTRA_KEY_ASK = "ask";
	private static final String EXTRA_KEY_GIFT = "gift";
	private static final String EXTRA_KEY_POST = "post";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature has to be called before setContentView, so it is placed ahead of
		// the layout inflation.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// The activity is passed three times: as context, as connection callbacks and as
		// connection-failure listener.
		mPlusClient = new PlusClient.Builder(this, this, this)
				.setScopes(GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SCOPES,
						GooglePlusConnectAndShareActivity.GOOGLE_PLUS_OPENID, GooglePlusConnectAndShareActivity.GOOGLE_PLUS_EMAIL).build();

		// Progress dialog displayed while signing in
		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage("Signing in...");
		// The dialog stays up until doWhenConnected dismisses it, and onConnectionFailed uses
		// whether it is showing to decide whether to attempt a resolution.
		mConnectionProgressDialog.show();

		setContentView(R.layout.activity_google_plus);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume()
	{

		// Resets the result to cancelled on every resume, so leaving before a success reports
		// RESULT_CANCELED; doWhenConnected and the share result overwrite it later.
		this.setNegativeReturnIntent();

		if (this.getIntent().hasExtra(GooglePlusConnectAndShareActivity.EXTRA_KEY_SILENT))
		{
			this.silentConnection = true;
		}

		if (this.getIntent().hasExtra(GooglePlusConnectAndShareActivity.EXTRA_KEY_ACTION))
		{
			this.action = this.getIntent().getStringExtra(GooglePlusConnectAndShareActivity.EXTRA_KEY_ACTION);
		}

		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Connecting triggers either onConnected or onConnectionFailed.
		if (!this.mPlusClient.isConnected())
		{
			this.mPlusClient.connect();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// The client is disconnected here rather than in onStop, so it stays connected while the
		// share dialog covers this activity.
		this.mPlusClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		GooglePlusTools.setConnectedToGooglePlus(false, this);

		// Resolution is only attempted while the progress dialog is still showing; once
		// doWhenConnected has dismissed it, a failure only clears the stored flag.
		if (this.mConnectionProgressDialog.isShowing())
		{
			// Try to resolve the connection error if a resolution is available
			if (result.hasResolution())
			{
				try
				{
					// The resolution UI reports back under REQUEST_CODE_RESOLVE_ERR. If that UI
					// cannot be started, the client simply tries to connect again.
					result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
				}
				catch (IntentSender.SendIntentException e)
				{
					this.mPlusClient.connect();
				}
			}
			else
			{
				// Without a resolution the activity finishes with the cancelled result that
				// onResume set.
				this.mConnectionProgressDialog.dismiss();
				this.finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		Log.i(TAG, "onActivityResult : " + String.valueOf(requestCode) + String.valueOf(responseCode));
		// Result of the connection error resolution
		if (requestCode == REQUEST_CODE_RESOLVE_ERR)
		{
			// After a successful resolution the client reconnects, which leads back to
			// onConnected.
			if (responseCode == RESULT_OK)
			{
				if (!this.mPlusClient.isConnected())
				{
					this.mPlusClient.connect();
				}
			}
			else
			{
				Log.e(TAG, "Fail to connect to Google+");
				this.mConnectionProgressDialog.dismiss();
				this.finish();
			}
		}

		// Callback for the result from the "share" intent
		if ((requestCode == REQUEST_CODE_GIVE_POINTS) || (requestCode == REQUEST_CODE_ASK_POINTS) || (requestCode == REQUEST_CODE_SHARE))
		{
			if (responseCode == RESULT_OK)
			{
				Log.i(TAG, "RESULT_OK");
				this.setPositiveReturnIntent();
			}
			else
			{
				Log.i(TAG, "RESULT_KO");
				this.setNegativeReturnIntent();
			}
			this.mConnectionProgressDialog.dismiss();
			this.finish();
		}

		// The token is fetched again only when the recovery succeeded.
		if (requestCode == GooglePlusConnectAndShareActivity.AUTH_CODE_REQUEST_CODE && responseCode == RESULT_OK)
		{
			// Retry retrieving the token after the user recovered the auth error
			this.getGoogleToken();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// Signing in was successful, get the token from google
		this.doWhenConnected();
		// doWhenConnected runs first, so the result is already set and the share may already have
		// started before the token request begins.
		this.getGoogleToken();

	}

	private void getGoogleToken()
	{
		// GoogleAuthUtil.getToken blocks on the network, so it runs on a new thread, and its
		// results are posted back to the main thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The scope string has the form "oauth2:" followed by the three scopes separated
				// by single spaces: the plus.login scope, then email, then openid.
				final String scopes = "oauth2:" + GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SCOPES + " " + GooglePlusConnectAndShareActivity.GOOGLE_PLUS_EMAIL + " " + GooglePlusConnectAndShareActivity.GOOGLE_PLUS_OPENID;
				try
				{
					final String googleToken = GoogleAuthUtil.getToken(GooglePlusConnectAndShareActivity.this, GooglePlusConnectAndShareActivity.this.mPlusClient.getAccountName(), scopes, new Bundle());
					GooglePlusConnectAndShareActivity.this.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							Log.i(TAG, "googleToken received");
							getDjitTokenFromGoogleToken(googleToken);

						}
					});
				}
				catch (IOException transientEx)
				{
					// network or server error
					GooglePlusConnectAndShareActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(GooglePlusConnectAndShareActivity.this, "Network error", Toast.LENGTH_LONG).show();
						}
					});
					// On a network error a toast is shown on the UI thread, the result is set to
					// cancelled and the activity finishes.
					setNegativeReturnIntent();
					GooglePlusConnectAndShareActivity.this.finish();
				}
				catch (UserRecoverableAuthException e)
				{
					// Recover
					e.printStackTrace();
					// The recovery screen reports back under AUTH_CODE_REQUEST_CODE, and on
					// RESULT_OK onActivityResult calls getGoogleToken again.
					startActivityForResult(e.getIntent(), GooglePlusConnectAndShareActivity.AUTH_CODE_REQUEST_CODE);
					return;
				}
				catch (GoogleAuthException authEx)
				{
					// Unrecoverable failure
					authEx.printStackTrace();
					// An unrecoverable auth error is only logged, and the activity and its result
					// are left unchanged.
					return;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any other exception is rethrown unchecked, which ends the worker thread.
					throw new RuntimeException(e);
				}

			}

		}).start();
	}

	private void getDjitTokenFromGoogleToken(final String googleToken)
	{
		// The request gets this activity and the Google token; it is queued on the shared manager,
		// and then the manager's pending queue is run.
		NetworkRequestManager instance = NetworkRequestManager.getInstance();
		NetworkRequestGetDjitToken loginRequest = new NetworkRequestGetDjitToken(this, googleToken, this);
		instance.addRequest(loginRequest);

		// Call web Service
		instance.runPendingRequest();
	}

	private void doWhenConnected()
	{
		GooglePlusTools.setConnectedToGooglePlus(true, this);
		// The positive result is set here, so finishing from any later branch without a share
		// still reports success.
		this.setPositiveReturnIntent();
		this.mConnectionProgressDialog.dismiss();

		// There are three paths: silent with an action shares at once; silent without an action
		// just finishes; otherwise a dialog is shown, and it shares when closed if an action is
		// set.
		if (this.silentConnection)
		{

			// do the ask or share
			if (this.action != null)
			{
				this.share();
			}
			else
			{
				// Connection succeeded, exiting
				this.mConnectionProgressDialog.dismiss();
				this.finish();
			}

		}
		else
		{
			this.showDialogIsConnected();
		}
	}

	/**
	 * Display a dialog telling the user is connected.
	 */
	private void showDialogIsConnected()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.facebook_gift_connected_to_facebook_success_title);
		// A "post" action gets the shorter message.
		if ("post".equals(this.action))
		{
			builder.setMessage(R.string.google_plus_gift_connected_to_google_plus_success_message_simple);
		}
		else
		{
			builder.setMessage(R.string.google_plus_gift_connected_to_google_plus_success_message);
		}
		builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				if (GooglePlusConnectAndShareActivity.this.action != null)
				{
					GooglePlusConnectAndShareActivity.this.share();
				}
			}
		});
		// Any key event, including back, dismisses the dialog and continues to the share just like
		// the OK button, and it is consumed by returning true.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				dialog.dismiss();
				if (GooglePlusConnectAndShareActivity.this.action != null)
				{
					GooglePlusConnectAndShareActivity.this.share();
				}
				return true;
			}
		});

		AlertDialog dialog = builder.create();

		try
		{
			dialog.show();
		}
		catch (Exception e)
		{

		}
	}

	// share methods
	private void share()
	{
		PlusShare.Builder share = new PlusShare.Builder(this, this.mPlusClient);

		Person user = this.mPlusClient.getCurrentPerson();

		// When no profile is available, no share starts and the activity stays open with the
		// result that was already set.
		if (user != null)
		{

			// Only ask, gift and post are accepted; any other action, including null, returns a
			// cancelled result.
			if (!GooglePlusConnectAndShareActivity.EXTRA_KEY_ASK.equals(this.action) && !GooglePlusConnectAndShareActivity.EXTRA_KEY_GIFT.equals(this.action) && !GooglePlusConnectAndShareActivity.EXTRA_KEY_POST.equals(this.action))
			{
				// invalid intent
				this.setNegativeReturnIntent();
				this.mConnectionProgressDialog.dismiss();
				this.finish();
				return;
			}

			// Set the share text.

			final String user_name = user.getName().getGivenName() + " " + user.getName().getFamilyName();
			final String message;
			final String user_fbId = user.getId();

			if (GooglePlusConnectAndShareActivity.EXTRA_KEY_ASK.equals(this.action))
			{
				message = this.getString(R.string.google_plus_gift_message_ask);
			}
			else
			{
				if (GooglePlusConnectAndShareActivity.EXTRA_KEY_GIFT.equals(this.action))
				{
					message = this.getString(R.string.google_plus_gift_message_gift);
				}
				else
				{
					// POST
					message = this.getString(R.string.google_plus_gift_message_share);
				}
			}

			// The "|sender|" placeholder in the message resource is replaced with the user's full
			// name.
			final String googleShareText = message.replace("|sender|", user_name);
			// spaces are replaced by _ in the deep link fields
			final String parsedName = user_name.replace(" ", "_");
			final String parsedId = user_fbId.replace(" ", "_");

			final String deepLink;
			// Example: action "gift", given name "First", family name "Last" and id "123" give the
			// deep link "gift/First_Last/123".
			deepLink = this.action + "/" + parsedName + "/" + parsedId;

			// Set the deep link information for the intent
			if (GooglePlusConnectAndShareActivity.EXTRA_KEY_ASK.equals(this.action))
			{
				// The call-to-action label depends on the action: GIVE for ask, ACCEPT_GIFT for
				// gift, and DOWNLOAD with the bare base URL for post.
				share.addCallToAction("GIVE", Uri.parse(GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SHARE_BASE_URL + GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SOCIAL + this.action), deepLink);
				share.setContentUrl(Uri.parse(GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SHARE_BASE_URL + GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SOCIAL + this.action));
			}
			else if (GooglePlusConnectAndShareActivity.EXTRA_KEY_GIFT.equals(this.action))
			{
				share.addCallToAction("ACCEPT_GIFT", Uri.parse(GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SHARE_BASE_URL + GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SOCIAL + this.action), deepLink);
				share.setContentUrl(Uri.parse(GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SHARE_BASE_URL + GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SOCIAL + this.action));
			}
			else
			{
				share.addCallToAction("DOWNLOAD", Uri.parse(GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SHARE_BASE_URL), deepLink);
				share.setContentUrl(Uri.parse(GooglePlusConnectAndShareActivity.GOOGLE_PLUS_SHARE_BASE_URL));
			}

			// The same deep link is set on the content as well as on the call-to-action.
			share.setContentDeepLinkId(deepLink, null, null, null);
			share.setText(googleShareText);

			Intent intent = share.getIntent();

			// Request code use to pass the post after share

			if (GooglePlusConnectAndShareActivity.EXTRA_KEY_ASK.equals(this.action))
			{
				this.startActivityForResult(intent, GooglePlusConnectAndShareActivity.REQUEST_CODE_ASK_POINTS);
			}
			else
			{
				if (GooglePlusConnectAndShareActivity.EXTRA_KEY_GIFT.equals(this.action))
				{
					this.startActivityForResult(intent, GooglePlusConnectAndShareActivity.REQUEST_CODE_GIVE_POINTS);
				}
				else
				{
					this.startActivityForResult(intent, GooglePlusConnectAndShareActivity.REQUEST_CODE_SHARE);
				}

			}
		}
	}

	private void setPositiveReturnIntent()
	{
		// The returned intent carries no data; the caller reads only the result code.
		Intent returnIntent = new Intent();

		// setResult
		this.setResult(RESULT_OK, returnIntent);
	}

	private void setNegativeReturnIntent()
	{
		Intent returnIntent = new Intent();

		// setResult
		this.setResult(RESULT_CANCELED, returnIntent);
	}

	// Methods for the DjitAuthGoogleListener interface
	/**
	 * When the token is received. Implemented by the class that handle the request.
	 * 
	 * @param token
	 */
	@Override
	public void onTokenReceived(String token)
	{
		// The token is only logged and is not stored.
		Log.i(GooglePlusConnectAndShareActivity.TAG, "onTokenReceived");
		Log.i(GooglePlusConnectAndShareActivity.TAG, "Token received");
	}

	// Methods for the ConnectionCallbacks interface
	/**
	 * Called to notify that the client is disconnected.
	 */
	@Override
	public void onDisconnected()
	{
		// A disconnect is only logged; the stored connection flag is left unchanged.
		Log.d(TAG, "disconnected");
	}
}
