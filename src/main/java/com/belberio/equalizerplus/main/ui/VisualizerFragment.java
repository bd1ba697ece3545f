/*
 * Shows the current visualizer effect on an OpenGL drawing surface, with buttons to step between
 * effects, open the effect full screen and send it to a second screen over Wi-Fi Display. Any
 * effect other than the one with id "EdjingVisualEffectClassical" needs the visualizer product,
 * and the second screen needs the dual-screen product. When a needed product is locked, the
 * fragment starts StoreActivity with a bundle that asks for an immediate action on that product.
 * Each action reads the current effect from the VisualizerManager held by EffectsManager, and
 * onVisualizerEffectNavigation then refreshes the name label and the lock overlay from it. The
 * drawing surface is resumed, paused and stopped in step with the fragment's lifecycle.
 */
package com.belberio.equalizerplus.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.utils.DialogUtils;
import com.belberio.equalizerplus.utils.WiFiDisplayHelper;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomFragment;
import com.belberio.equalizerplus.utils.ui.actionbar.OnFragmentNavigationListener;
import com.belberio.equalizerplus.visualizer.VisualizerEffect;
import com.belberio.equalizerplus.visualizer.VisualizerFullScreenActivity;
import com.belberio.equalizerplus.visualizer.VisualizerManager;
import com.belberio.equalizerplus.visualizer.dualscreen.DualScreenManager;
import com.belberio.equalizerplus.visualizer.opengl.OGLDrawingSurface;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.stats.StatsManager;

public class VisualizerFragment extends CustomFragment
{
    private OGLDrawingSurface drawingSurface = null;

    private RelativeLayout lockOverlay = null;
    private View dualscreenFakeButton = null;
    private MediaRouteButton dualscreenButton = null;
    private ImageButton fullscreenButton = null;
    private ImageButton previousVisualizerButton = null;
    private ImageButton nextVisualizerButton = null;

    private TextView visualizerNameTextView = null;

    /** The navigation listener. */
    private OnFragmentNavigationListener fragmentNavigationListener = null;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The cast throws ClassCastException if the hosting activity does not implement
        // OnFragmentNavigationListener. openStoreForProduct only checks the listener for null; it
        // opens the store itself through an Intent.
        fragmentNavigationListener = (OnFragmentNavigationListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // keep the fragment instance across configuration changes (device rotation).
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate de la vue.
        View view = inflater.inflate(R.layout.fragment_visualizer, container, false);

        // on récupère les différent éléments graphiques.
        drawingSurface = (OGLDrawingSurface) view.findViewById(R.id.visualizerDrawingSurface);

        lockOverlay = (RelativeLayout) view.findViewById(R.id.visualizerLockOverlay);
        lockOverlay.setOnClickListener(new OnOverlayImageClickListener());

        EffectsManager effectsManager = EffectsManager.getInstance();
        VisualizerManager visualizerManager = (VisualizerManager) effectsManager.getEffect(EffectsManager.EFFECT_VISUALIZER);
        // On the first creation visualizerNameTextView is still null here, because it is looked up
        // further down, so only the lock overlay is set now; onResume later refreshes both.
        onVisualizerEffectNavigation(visualizerManager.getCurrentVisualizerEffect());

        dualscreenFakeButton = view.findViewById(R.id.visualizerDualScreenFakeButton);
        // This listener leads to the Wi-Fi Display settings once the product checks pass, or shows
        // a toast where that feature is unavailable.
        dualscreenFakeButton.setOnClickListener(new OnDualScreenButtonClickListener());
        dualscreenButton = (MediaRouteButton) view.findViewById(R.id.visualizerDualScreenButton);
        dualscreenButton.setRouteSelector(DualScreenManager.getInstance(context).createAndGetMediaRouteSelector());
        // A touch listener is used rather than a click listener, so a locked dual-screen product
        // is caught before the MediaRouteButton reacts; see OnDualscreenTouchListener.
        dualscreenButton.setOnTouchListener(new OnDualscreenTouchListener());

        fullscreenButton = (ImageButton) view.findViewById(R.id.visualizerFullScreenButton);
        fullscreenButton.setOnClickListener(new OnFullScreenClickListener());

        previousVisualizerButton = (ImageButton) view.findViewById(R.id.visualizerPreviousEffectButton);
        previousVisualizerButton.setOnClickListener(new OnPreviousVisualizerClickListener());

        nextVisualizerButton = (ImageButton) view.findViewById(R.id.visualizerNextEffectButton);
        nextVisualizerButton.setOnClickListener(new OnNextVisualizerClickListener());

        visualizerNameTextView = (TextView) view.findViewById(R.id.visualizerNameTextView);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // on démarre le drawing surface.
        if(drawingSurface != null)
        {
            drawingSurface.onResume();
        }

        // on update la vue du visualizer.
        VisualizerManager visualizerManager = (VisualizerManager) EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_VISUALIZER);
        // The current effect is read again from the manager rather than kept in a field, so any
        // change made while the fragment was paused shows up here.
        onVisualizerEffectNavigation(visualizerManager.getCurrentVisualizerEffect());
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // on met en pause le drawing surface.
        if(drawingSurface != null)
        {
            drawingSurface.onPause();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if(drawingSurface != null)
        {
            // setRetainInstance(true) keeps this object across rotation while its view is
            // destroyed and rebuilt, so the surface is stopped here and onCreateView finds a new
            // one.
            drawingSurface.onStop();
        }
    }

    @Override
    public void onNaturalFragmentNavigation(int id, Bundle params)
    {
        // on met a jour le Visualizer.
        VisualizerManager visualizerManager = (VisualizerManager) EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_VISUALIZER);
        // Same refresh as in onResume, run when navigation brings this page back.
        onVisualizerEffectNavigation(visualizerManager.getCurrentVisualizerEffect());
    }

    /**
     * Applies the unlock rule. The classical effect is always shown unlocked; any other effect
     * only when the visualizer product is unlocked. INVISIBLE keeps the overlay's space in the
     * layout. The null checks cover calls that arrive before onCreateView has found the views;
     * visualizerEffect itself must not be null.
     */
    private void onVisualizerEffectNavigation(VisualizerEffect visualizerEffect)
    {
        // UI
        if(visualizerNameTextView != null)
        {
            visualizerNameTextView.setText(visualizerEffect.getNameId());
        }

        // Check for Visualizer pack product access
        if(lockOverlay != null)
        {
            if (visualizerEffect.getId().equals("EdjingVisualEffectClassical"))
            {
                lockOverlay.setVisibility(View.INVISIBLE);
            }
            else
            {
                ProductManager productManager = ProductManager.getInstance();
                if (productManager.isProductUnlocked(ApplicationConfig.idProductVisualizer))
                {
                    // visualizer pack product has been unlocked, we can hide the lock overlay.
                    lockOverlay.setVisibility(View.INVISIBLE);
                }
                else
                {
                    lockOverlay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Ouvre la page store.
     *
     * @param productId l'identifiant du produit concerné.
     */
    private void openStoreForProduct(String productId)
    {
        // The store is opened only once onAttach has set the listener; without it nothing starts
        // and no stats event is logged.
        if (fragmentNavigationListener != null)
        {
            // on navigate directement VERS la store Activity.
            Bundle params = new Bundle();
            // ARG_DO_ACTION marks this as a request for an immediate action rather than plain
            // store navigation, on the product given by ARG_PRODUCT_ID.
            params.putBoolean(StoreFragment.ARG_DO_ACTION, true);
            params.putString(StoreFragment.ARG_PRODUCT_ID, productId);
            params.putString("source", "com/belberio/equalizerplus/visualizer");
            params.putString("actionInitiator", EnumActionInitiator.automatic.toString());

            Intent intent = new Intent(getActivity(), StoreActivity.class);
            intent.putExtras(params);
            startActivity(intent);

            // Stats.
            StatsManager.getInstance().logEvent(0, 3, StatsParseFactory.createBaseParams("EventId", "storeOpenFxButton"));
        }
    }

    private class OnOverlayImageClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // The overlay is shown over locked effects, so a tap on it asks the store for the
            // visualizer product, using its real id from ProductManager.
            openStoreForProduct(ProductManager.getInstance().getRealId(ApplicationConfig.idProductVisualizer));
        }


    }

    private class OnNextVisualizerClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            VisualizerManager visualizerManager = (VisualizerManager) EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_VISUALIZER);
            // The manager holds the current effect, so it is moved first and read back afterwards;
            // the label and the lock state then follow whichever effect it lands on.
            visualizerManager.nextVisualizerEffect();
            VisualizerEffect effect = visualizerManager.getCurrentVisualizerEffect();
            onVisualizerEffectNavigation(effect);
        }
    }

    private class OnPreviousVisualizerClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            VisualizerManager visualizerManager = (VisualizerManager) EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_VISUALIZER);
            visualizerManager.previousVisualizerEffect();
            VisualizerEffect effect = visualizerManager.getCurrentVisualizerEffect();
            onVisualizerEffectNavigation(effect);
        }
    }

    private class OnFullScreenClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            VisualizerManager visualizerManager = (VisualizerManager) EffectsManager.getInstance().getEffect(0);
            VisualizerEffect effect = visualizerManager.getCurrentVisualizerEffect();

            // The same unlock rule as in onVisualizerEffectNavigation is checked again here,
            // rather than relying on the overlay, so a locked effect opens the store instead of
            // the full-screen activity.
            if(effect.getId().equals("EdjingVisualEffectClassical") || ProductManager.getInstance().isProductUnlocked(ApplicationConfig.idProductVisualizer))
            {
                Intent intent = new Intent(context, VisualizerFullScreenActivity.class);
                context.startActivity(intent);
            }
            else
            {
                openStoreForProduct(ProductManager.getInstance().getRealId(ApplicationConfig.idProductVisualizer));
            }
        }
    }

    private class OnDualscreenTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            ProductManager productManager = ProductManager.getInstance();

            // Returning true consumes the touch, so the MediaRouteButton never receives it and
            // does not open its route chooser. Returning false once the product is unlocked lets
            // the button handle the touch as usual.
            if(!productManager.isProductUnlocked(ApplicationConfig.idProductDualscreen))
            {
                openStoreForProduct(ProductManager.getInstance().getRealId(ApplicationConfig.idProductDualscreen));
                return true;
            }

            return false;
        }
    }

    private class OnDualScreenButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The checks run in this order: Wi-Fi Display must be available, then the dual-screen
            // product must be unlocked, then the current effect must be the classical one or the
            // visualizer product must be unlocked. Only then are the Wi-Fi Display settings
            // opened. The first check that fails decides the outcome: a toast, the dual-screen
            // store page or the visualizer store page.
            if(WiFiDisplayHelper.isWiFiDisplayFeatureAvailable(context))
            {
                ProductManager productManager = ProductManager.getInstance();
                if(!productManager.isProductUnlocked(ApplicationConfig.idProductDualscreen))
                {
                    // le produit n'est pas débloque.
                    openStoreForProduct(ProductManager.getInstance().getRealId(ApplicationConfig.idProductDualscreen));
                }
                else
                {
                    // le produit Dual Screen est débloque.
                    // si le visualizer courant est verrouillé, on ouvre la page store du produit Visualizer.
                    VisualizerManager visualizerManager = (VisualizerManager) EffectsManager.getInstance().getEffect(0);
                    VisualizerEffect effect = visualizerManager.getCurrentVisualizerEffect();
                    if(effect.getId().equals("EdjingVisualEffectClassical"))
                    {
                        // Open settings
                        if(context != null)
                        {
                            // Any exception from building or starting the settings intent, such as
                            // no activity being able to handle it, becomes an error dialog instead
                            // of a crash.
                            try
                            {
                                startActivity(WiFiDisplayHelper.getWiFiDisplaySettingsIntent(context));
                            }
                            catch (Exception e)
                            {
                                DialogUtils.displayErrorDialog(context, R.string.error, R.string.error_unexpected);
                            }
                        }
                    }
                    else
                    {
                        // Same settings path as the classical branch, reached only when the
                        // visualizer product is unlocked.
                        if(productManager.isProductUnlocked(ApplicationConfig.idProductVisualizer))
                        {
                            if(context != null)
                            {
                                try
                                {
                                    startActivity(WiFiDisplayHelper.getWiFiDisplaySettingsIntent(context));
                                }
                                catch (Exception e)
                                {
                                    DialogUtils.displayErrorDialog(context, R.string.error, R.string.error_unexpected);
                                }
                            }
                        }
                        else
                        {
                            openStoreForProduct(ProductManager.getInstance().getRealId(ApplicationConfig.idProductVisualizer));
                        }
                    }
                }
            }
            else
            {
                // fake button pressed.
                Toast toast = Toast.makeText(context, R.string.dualscreen_not_available, Toast.LENGTH_LONG);
                // A failure to show the toast is caught and ignored.
                try
                {
                    toast.show();
                }
                catch (Exception e)
                {

                }
            }
        }
    }
}
