/*
 * Shows a full-screen promotional splash for a store product or a rewarded action and reports the
 * user's choice back to the activity that launched it. onCreate reads the launch extras, resolves
 * the matching SplashId from SplashManager and builds the views from its resources. The price area
 * is filled from ProductManager when the related id is a product, otherwise from
 * RewardedActionManager. Display and click events go to StatsManager. The cancel button, the back
 * key and the get-it tap all end in onNotifyResult, which echoes the extras in the result intent
 * and finishes.
 */
package com.belberio.equalizerplus.cohorte.splash;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.product.Product;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.product.ProductPrice;
import com.belberio.equalizerplus.store.rewardedaction.RewardedAction;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.sdk.libappli.actiontracker.TrackerActionManager;
import com.belberio.sdk.libappli.actiontracker.action.TrackerActionInstallationSplash;
import com.belberio.sdk.libappli.activities.IActivityManaged;
import com.belberio.sdk.libappli.activities.UIManager;
import com.belberio.sdk.libappli.stats.StatsManager;

/**
 * Implements IActivityManaged and stays registered with UIManager between onCreate and onDestroy;
 * destroyActivity simply finishes it.
 */
public class SplashActivity extends AppCompatActivity implements
		IActivityManaged {
	/**
	 * Launch extras copied by getSplashParams. splashId and splashRelatedId are required; the
	 * others may stay null, or 0 for the count, and are sent back unchanged by onNotifyResult.
	 */
	private String splashId = null;

	private String splashRelatedId = null;

	private String splashCategoryId = null;

	private String splashActionId = null;

	/**
	 * Definition looked up in SplashManager by splashId. initUI reads its resources, so it must be
	 * set before any initUI call.
	 */
	private SplashId splashIdObj = null;

	/**
	 * Only stored so it can be returned in the result intent; nothing here reads it.
	 */
	private String splashStatsId = null;

	private int splashCountValue = 0;

	private String notificationId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getSplashParams calls finish() when a required extra is missing, and the isFinishing
		// check then skips building a UI that would have no definition to read.
		getSplashParams();
		if (isFinishing())
			return;

		initUI();

		// Registered only once the UI exists, so a splash cancelled for missing extras is never
		// registered.
		UIManager.getInstance().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Logged on every resume, so a splash brought back from the background is counted as
		// displayed again.
		StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_INTERSTITIEL,
				StatsParseFactory.createExtendedParams("EventId", "display",
						splashId, notificationId, splashCategoryId,
						splashActionId));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the register call in onCreate.
		UIManager.getInstance().unregister(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-inflates the layout and rebinds the listeners so resources for the new configuration
		// are used; the fields filled by getSplashParams() are kept.
		initUI();
	}

	/**
	 * Each extra is read only when present, so an absent one keeps its field default: null for
	 * strings, 0 for the count.
	 */
	public void getSplashParams() {
		Intent intent = getIntent();

		if (intent.hasExtra(SplashId.SPLASH_ID))
			splashId = intent
					.getStringExtra(SplashId.SPLASH_ID);

		if (intent.hasExtra(SplashId.SPLASH_RELATED_ID))
			splashRelatedId = intent
					.getStringExtra(SplashId.SPLASH_RELATED_ID);

		if (intent.hasExtra(SplashId.SPLASH_CATEGORY_ID))
			splashCategoryId = intent
					.getStringExtra(SplashId.SPLASH_CATEGORY_ID);

		if (intent.hasExtra(SplashId.SPLASH_ACTION_ID))
			splashActionId = intent
					.getStringExtra(SplashId.SPLASH_ACTION_ID);

		if (intent.hasExtra(SplashId.SPLASH_STATS_ID))
			splashStatsId = intent
					.getStringExtra(SplashId.SPLASH_STATS_ID);

		if (intent.hasExtra(SplashId.SPLASH_COUNT_VALUE))
			splashCountValue = intent.getIntExtra(
					SplashId.SPLASH_COUNT_VALUE, 0);

		if (intent.hasExtra(SplashId.NOTIFICATION_ID))
			notificationId = intent
					.getStringExtra(SplashId.NOTIFICATION_ID);

		// splashId selects the definition and splashRelatedId selects the product or rewarded
		// action, so without either the activity cancels with no result data.
		if (splashId == null || splashRelatedId == null) {
			setResult(RESULT_CANCELED);
			finish();
		}

		// Runs even after finish(). The cast holds for every entry SplashManager registers, since
		// each one is a SplashId or a SplashRewardedAction.
		splashIdObj = (SplashId) SplashManager.getInstance().getSplashById(
				splashId);
	}

	/**
	 * Runs from onCreate and again on every configuration change, so it rebuilds all views and
	 * listeners from the fields alone.
	 */
	public void initUI() {
		setContentView(R.layout.activity_splash);

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null)
			actionBar.hide();

		SplashIdResources splashRes = splashIdObj.getResources();

		ImageView mainImageView = (ImageView) findViewById(R.id.splashMainImage);
		ImageView iconImageView = (ImageView) findViewById(R.id.splashIconImage);
		TextView titleTextView = (TextView) findViewById(R.id.splashTitleTextView);
		TextView titleComplementTextView = (TextView) findViewById(R.id.splashTitleComplementTextView);
		TextView descriptionTextView = (TextView) findViewById(R.id.splashDescriptionTextView);
		TextView actionTextView = (TextView) findViewById(R.id.splashActionTextView);
		TextView priceTextView = (TextView) findViewById(R.id.splashPriceTextView);
		RelativeLayout reductionPriceLayout = (RelativeLayout) findViewById(R.id.splashPriceReductionLayout);

		ImageButton cancelImageView = (ImageButton) findViewById(R.id.splashCancelButton);
		cancelImageView
				.setOnClickListener(new OnCancelClickListener());

		mainImageView.setImageResource(splashRes.getMainImage());
		iconImageView.setImageResource(splashRes.getIconImage());
		titleTextView.setText(splashRes.getTitleText());

		// A subtitle id of 0 means there is no subtitle, as for the full pack without promotion;
		// the view is cleared rather than passing 0 to setText, which would fail the resource
		// lookup.
		int subttl = splashRes.getSubtitleText();
		if (subttl != 0)
			titleComplementTextView.setText(subttl);
		else
			titleComplementTextView.setText("");

		descriptionTextView.setText(splashRes.getDescriptionText());
		actionTextView.setText(splashRes.getButtonText());

		LinearLayout getItLayout = (LinearLayout) findViewById(R.id.getItLayout);
		getItLayout.setOnClickListener(new OnGetItLayoutClickListener());

		ProductManager productMgr = ProductManager.getInstance();
		// The related id decides the price area. A product id gets its price, plain or discounted.
		// Otherwise the plain view shows rewarded points, or keeps its layout text if neither
		// manager knows the id.
		if (productMgr.hasProduct(splashRelatedId)) {
			displayProductPrice(productMgr, priceTextView,
					reductionPriceLayout);
		} else {
			priceTextView.setVisibility(View.VISIBLE);
			reductionPriceLayout.setVisibility(View.GONE);

			RewardedActionManager rewardedActionMgr = RewardedActionManager
					.getInstance();
			if (rewardedActionMgr.hasRewardedAction(splashRelatedId)) {
				displayRewardedActionPrice(rewardedActionMgr, priceTextView);
			}
		}
	}

	/**
	 * If the product or its price entry is missing, both price views keep their layout state. A
	 * discounted price hides the plain view and shows the reduced-price layout; any other price
	 * shows only the plain view.
	 */
	private void displayProductPrice(ProductManager productMgr,
			TextView defaultPriceTextView,
			RelativeLayout reductionPriceLayout) {
		Product product = productMgr.getProductById(splashRelatedId);

		if (product != null) {
			ProductPrice priceObj = product
					.getProductPriceForId(splashRelatedId);
			if (priceObj != null) {
				if (priceObj.isDiscounted()) {
					defaultPriceTextView.setVisibility(View.GONE);
					reductionPriceLayout.setVisibility(View.VISIBLE);

					TextView iconReductionTextView = (TextView) findViewById(R.id.splashIconReductionTextView);
					TextView reductionPriceTextView = (TextView) findViewById(R.id.splashReductionPriceTextView);
					TextView normalPriceTextView = (TextView) findViewById(R.id.splashNormalPriceTextView);

					// The normal price is looked up under the product's own id, while the reduced
					// price comes from the entry for splashRelatedId. This shows both prices side
					// by side when the two ids differ.
					normalPriceTextView.setText(product.getPriceForId(product
							.getId()));
					reductionPriceTextView.setText(priceObj.getPrice());

					iconReductionTextView.setVisibility(View.VISIBLE);
					// A reduction of 30 is shown as "-30%".
					iconReductionTextView.setText("-" + priceObj.getReduction()
							+ "%");
				} else {
					defaultPriceTextView.setVisibility(View.VISIBLE);
					reductionPriceLayout.setVisibility(View.GONE);

					defaultPriceTextView.setText(priceObj.getPrice());
				}
			}
		}
	}

	/**
	 * With 100 points the text is "+ 100 " followed by the pts string. With zero or fewer points
	 * it is "+++ " and the pts string. If the action is not found, the text is left unchanged.
	 */
	private void displayRewardedActionPrice(
			RewardedActionManager rewardedActionMgr,
			TextView defaultPriceTextView) {
		RewardedAction rewardedAction = rewardedActionMgr
				.getRewardedActionById(splashRelatedId);

		if (rewardedAction != null) {
			int nbPoints = rewardedAction.getNbPointsForId(splashRelatedId);

			if (nbPoints > 0) {
				defaultPriceTextView.setText("+ " + nbPoints + " "
						+ getString(R.string.pts));
			} else {
				defaultPriceTextView.setText("+++ " + getString(R.string.pts));
			}
		}
	}

	/**
	 * Sends every launch extra back, so the caller can tell which splash and notification produced
	 * the result, and then closes the activity.
	 */
	private void onNotifyResult(int resultCode) {
		Intent intent = new Intent();
		intent.putExtra(SplashId.SPLASH_ID, splashId);
		intent.putExtra(SplashId.SPLASH_RELATED_ID, splashRelatedId);
		intent.putExtra(SplashId.SPLASH_CATEGORY_ID, splashCategoryId);
		intent.putExtra(SplashId.SPLASH_ACTION_ID, splashActionId);
		intent.putExtra(SplashId.SPLASH_COUNT_VALUE, splashCountValue);
		intent.putExtra(SplashId.SPLASH_STATS_ID, splashStatsId);

		// The notification id is added only when present; the other extras are always put, even
		// when null.
		if (notificationId != null)
			intent.putExtra(SplashId.NOTIFICATION_ID, notificationId);

		setResult(resultCode, intent);
		finish();
	}

	/**
	 * The close button sends a cancel result, the same as the back key.
	 */
	private class OnCancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			onNotifyResult(RESULT_CANCELED);
		}
	}

	/**
	 * Logs the click before any tracking or result, then finishes with result code 1.
	 */
	private class OnGetItLayoutClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_INTERSTITIEL,
					StatsParseFactory.createExtendedParams("EventId", "click",
							splashId, notificationId, splashCategoryId,
							splashActionId));

			if (splashId.equals(ApplicationConfig.idSplashRewardedActionsDownloadEdjing)) {
				// Add an installation for the edjing app
				TrackerActionManager.getInstance().findActionsInstallApp(
						"appInstall",
						ApplicationConfig.appEdjingPackage);

				// The deadline is now plus 1000*60*60*24 = 86,400,000 ms, which is one day ahead.
				TrackerActionInstallationSplash action = new TrackerActionInstallationSplash(
						"appInstall", System
								.currentTimeMillis()
								+ (1000 * 60 * 60 * 24),
						ApplicationConfig.appEdjingPackage, splashId,
						notificationId);
				TrackerActionManager.getInstance().addAction(action);
			}

			// 1 equals Activity.RESULT_FIRST_USER and differs from RESULT_OK (-1) and
			// RESULT_CANCELED (0), so the caller has to test for 1 itself.
			onNotifyResult(1);
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling so that back still delivers the echoed extras with a
		// cancel code.
		onNotifyResult(RESULT_CANCELED);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is sent to onBackPressed so that the cancel result is set. All other keys
		// get the default handling.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();

			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Finishes without setting any result.
	 */
	@Override
	public void destroyActivity() {
		finish();
	}
}
