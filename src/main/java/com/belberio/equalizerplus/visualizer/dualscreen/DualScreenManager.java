/*
 * Shows the OpenGL visualizer on a second display reached through a live-video media route, and
 * only while the dual-screen product is unlocked. One shared instance is driven by the activity
 * lifecycle. onCreate must run before onResume or onPause, because those use the router and
 * selector it builds. onResume registers for route events, and every route event funnels into
 * updatePresentation. updatePresentation keeps at most one presentation, placed on the selected
 * route's display. updateContent then resumes or pauses its drawing according to isPaused,
 * together with the keep-screen-on flag.
 */
package com.belberio.equalizerplus.visualizer.dualscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Display;
import android.view.WindowManager;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.store.product.ProductManager;

public class DualScreenManager {

	/**
	 * Shared by every getInstance caller; release only drops this reference, so the next
	 * getInstance builds a fresh manager that needs onCreate again.
	 */
	private static DualScreenManager instance 			= null;
	private MediaRouter mediaRouter 					= null;
	private MediaRouterCallback mediaRouterCallback 	= null;
	private MediaRouteSelector mediaRouteSelector 		= null;
	private DualScreenPresentation presentation 		= null;
	private boolean isPaused 							= false;
	private Context context 							= null;
	private Activity activity 							= null;
	
	
	/**
	 * The context argument is used only when the instance is first built; later calls ignore it,
	 * and onCreate replaces it.
	 */
	public static DualScreenManager getInstance(Context context) {
		if (instance == null) {
			instance = new DualScreenManager(context);
		}
		return instance;
	}
	
	public static void release() {
		instance = null;
	}
	
	
	private DualScreenManager(Context context) {
		this.context = context;
	}
	
	
	public void onCreate(Context context) {
		this.context = context;
		mediaRouter = MediaRouter.getInstance(context);
		mediaRouterCallback = new MediaRouterCallback();
        createAndGetMediaRouteSelector();
	}
	
	/**
	 * Builds the selector on first call and returns the cached one afterwards, so onCreate and any
	 * UI route button share the same live-video filter.
	 */
	public MediaRouteSelector createAndGetMediaRouteSelector() {
		if (mediaRouteSelector == null) {
			MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
			builder.addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO); 
			mediaRouteSelector = builder.build();
		}
		return mediaRouteSelector;
	}

	public void onResume(Activity currentActivity) {
		this.activity = currentActivity;
		ProductManager productManager = ProductManager.getInstance();
		// When the product is locked, no callback is registered and no presentation is created, so
		// the screen stays unused.
		if (productManager.isProductUnlocked(ApplicationConfig.idProductDualscreen)) {
			isPaused = false;
			// active scan, unfiltered events and discovery request
			mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, 7);
			updatePresentation();
		}
	}

	public void onPause(Activity currentActivity) {
		this.activity = currentActivity;
		// hasInstance is checked first so that pausing never creates a ProductManager just to read
		// the unlock state.
		if (ProductManager.hasInstance()) {
			ProductManager productManager = ProductManager.getInstance();
			if (productManager.isProductUnlocked(ApplicationConfig.idProductDualscreen)) {
				isPaused = true;
				// Unregistering here stops route events while paused, so a presentation is neither
				// built nor rebuilt until the next onResume.
				mediaRouter.removeCallback(mediaRouterCallback);
				updateContent();
			}
		}
	}
	
	/**
	 * Pauses and stops native drawing before dismissing, then nulls the reference so that a later
	 * updatePresentation can build a new presentation; dismiss also fires the dismiss listener,
	 * which calls back into this method.
	 */
	@SuppressLint("NewApi")
	public void stopDisplay(){
		ProductManager productManager = ProductManager.getInstance();
		if (productManager.isProductUnlocked(ApplicationConfig.idProductDualscreen) && presentation != null) {
			presentation.onPause();
			presentation.stopDrawing();
			presentation.dismiss();
			presentation = null;
		}
	}
	
	@SuppressLint("NewApi")
	private void updatePresentation() {
		// Returns the selected route when it matches the live-video selector; otherwise the router
		// selects its default route. That route may have no presentation display, leaving
		// presentationDisplay null.
		MediaRouter.RouteInfo route = mediaRouter.updateSelectedRoute(mediaRouteSelector);
		Display presentationDisplay = null;
		if (route != null) {
			presentationDisplay = route.getPresentationDisplay();
		}
		// A changed display, including one that became null, tears down the old presentation so
		// that the block below can rebuild on the new display.
		if (presentation != null && presentation.getDisplay() != presentationDisplay) {
			stopDisplay();
		}
		if (presentation == null && presentationDisplay != null) {
			presentation = new DualScreenPresentation(context, presentationDisplay);
			presentation.setOnDismissListener(new OnPresentationDismissListener());
			try { 
				presentation.show();
			} catch (Exception e) {
				presentation = null;
			}
			
		}
		updateContent();
	}

	/**
	 * Does nothing without a presentation; otherwise the activity's keep-screen-on flag follows
	 * whether the second screen is drawing.
	 */
	private void updateContent() {
		if (presentation != null) {
			if (!isPaused) {
				presentation.onResume();
				if (activity != null) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			} else {
				presentation.onPause();
				if (activity != null) {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	}
	
	/**
	 * Registered only between onResume and onPause; selection, unselection and display changes all
	 * re-run the same reconciliation.
	 */
	private class MediaRouterCallback extends MediaRouter.Callback {
		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
			updatePresentation();
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
			updatePresentation();
		}

		@Override
		public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
			updatePresentation();
		}
	}
	
	/**
	 * Covers a presentation closed from outside this class, such as when its display goes away, so
	 * native drawing is stopped and the flags are reset.
	 */
	private class OnPresentationDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			stopDisplay();
			updateContent();
		}
	}
	
}
