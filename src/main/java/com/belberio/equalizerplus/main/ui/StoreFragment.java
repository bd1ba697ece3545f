package com.belberio.equalizerplus.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.inapp.billing.InAppBillingManager;
import com.belberio.equalizerplus.store.inapp.billing.OnBillingInitializationListener;
import com.belberio.equalizerplus.store.inapp.billing.OnBillingInventoryListener;
import com.belberio.equalizerplus.store.inapp.billing.OnBillingPurchaseListener;
import com.belberio.equalizerplus.store.product.Product;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.store.ui.RewardedActionActivity;
import com.belberio.equalizerplus.store.ui.StoreProductAdapter;
import com.belberio.equalizerplus.utils.DialogUtils;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomFragment;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.stats.StatsManager;
import com.belberio.sdk.libappli.stats.StatsParams;

import java.util.List;

/**
 * la Fragment d'affichage de la page d'achat in-app.
 * cette Fragment est capable de réagir aux appels a {@link #onManualFragmentNavigation(int, Bundle)}.
 */
public class StoreFragment
        extends CustomFragment
        implements OnBillingInitializationListener, OnBillingInventoryListener, OnBillingPurchaseListener
{
    /**
     * clé de l'arguement a ajouter a {@link #onManualFragmentNavigation(int, Bundle)}
     * afin de passer son identifiant.
     */
    public static final String ARG_PRODUCT_ID = "productId";

	/**
	 * clé de l'arguement a ajouter a {@link #onManualFragmentNavigation(int, Bundle)}
	 * afin de passer son identifiant.
	 */
	public static final String ARG_REWARDED_ACTION_ID = "rewardedActionId";

    /**
     * clé de l'arguement a ajouter a {@link #onManualFragmentNavigation(int, Bundle)}
     * afin d'indiquer si on doit réaliser une action directement (achat ou autre) ou navigate
     * vers la store page avec l'identifiant de produit précisé.
     */
    public static final String ARG_DO_ACTION = "doAction";
    /**
     * clé de l'arguement a ajouter a {@link #onManualFragmentNavigation(int, Bundle)}
     * afin d'ajouter un identifiant aux paramètres de statistique.
     */
    public static final String ARG_STATS_ID = "statsId";

    /** le LayoutInflater. */
    private LayoutInflater inflater = null;
    
    /** la ListView. */
    private ListView storeListView = null;

    /** le gestionnaire de In-App Billing. */
    private InAppBillingManager inAppBillingManager = null;
    /** flag d'achat automatique. */
    private boolean automaticPurchase = false;
    /** identifiant d'un produit a acheter après que le service de In-App Billing est été initialisé. */
    private String productToBuyAfterInit = null;
    /** stats params pour un produit a acheter après que le service de In-App Billing est été initialisé. */
    private StatsParams statsParamsForAfterInit = null;

    /**
     * Billing starts here, before any view exists, so its callbacks can reach initListViewContent
     * while the list is still missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initialisation du billing manager.
        initBillingIfNeeded();
    }

    @Override
    public void onResume()
    {
        // The adapter is rebuilt on every resume so that unlock changes made elsewhere are shown.
        super.onResume();

        // initialisation du ListView.
        initListViewContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept for initListViewContent, which builds the adapter only once the list exists, and so
        // only after this is set.
        this.inflater = inflater;

        View view = inflater.inflate(R.layout.fragment_store, container, false);

        // ListView.
        storeListView = (ListView) view.findViewById(R.id.storeListView);

        // add footer view.
        View footerView = inflater.inflate(R.layout.store_product_list_item_free, null);
        // The footer row sits at position products.size(), which OnItemClickListener treats as the
        // free-products entry. It is added before onResume sets the adapter; before API 19 a
        // footer had to be added before setAdapter.
        storeListView.addFooterView(footerView);


        return view;
    }

    /**
     * Initialise le ListView avec les produits disponibles.
     */
    public void initListViewContent()
    {
        // Falls back to getView() when the field is unset; with no view yet, the call does
        // nothing.
        if(storeListView == null)
        {
            View view = getView();
            if(view != null)
            {
                storeListView = (ListView) view.findViewById(R.id.storeListView);
            }
        }

        if(storeListView != null)
        {
            storeListView.setAdapter(new StoreProductAdapter(context, inflater, ProductManager.getInstance().getProducts()));
            storeListView.setOnItemClickListener(new OnItemClickListener());
        }
    }

    /**
     * Initialise le service de In-App Billing.
     */
    public void initBillingIfNeeded()
    {
        // The manager is built and initialized only once per fragment instance; later calls do
        // nothing.
        if(inAppBillingManager == null)
        {
            inAppBillingManager = InAppBillingManager.buildBillingManager(getActivity(), this, this, this);
            inAppBillingManager.initialize();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The billing manager sees the result first; super gets it only when there is no manager
        // or the manager did not handle it.
        if(inAppBillingManager == null || !inAppBillingManager.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onManualFragmentNavigation(int id, Bundle extras)
    {
        // Without extras the navigation is ignored. ARG_PRODUCT_ID takes precedence over
        // ARG_REWARDED_ACTION_ID.
        if(extras != null)
        {
            if (extras.containsKey(ARG_PRODUCT_ID))
            {
                boolean action = false;
                if(extras.containsKey(ARG_DO_ACTION))
                {
                    // A missing or non-boolean ARG_DO_ACTION means false, and then the product id
                    // leads to nothing further here.
                    action = extras.getBoolean(ARG_DO_ACTION, false);
                }
                String productId = extras.getString(ARG_PRODUCT_ID);
                StatsParams statsParams = new StatsParams();
                statsParams.extractParams(extras);
                if(action)
                {
                    // A purchase needs both initialization and inventory; otherwise it is stored
                    // and run from onReceiveInventory. Only one purchase can wait, and a later
                    // request replaces it.
                    if(inAppBillingManager != null && inAppBillingManager.isInitialized() && inAppBillingManager.isInventoryReceived())
                    {
                        purchaseProduct(true, productId, statsParams);
                    }
                    else
                    {
                        // on a besoin du Google Play Billing service afin d'acheter un produit.
                        productToBuyAfterInit = productId;
                        statsParamsForAfterInit = statsParams;
                    }
                }
            }
			else if(extras.containsKey(ARG_REWARDED_ACTION_ID))
			{
				// The whole extras bundle is forwarded to the rewarded action screen.
				Intent intent = new Intent(context, RewardedActionActivity.class);
				intent.putExtras(extras);
				context.startActivity(intent);
			}
        }
    }

    /**
     * ouvre l'Activité de rewarded actions.
     */
    public void displayRewardedActionActivity()
    {
        Intent intent = new Intent(context, RewardedActionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onInitialization(boolean initialized)
    {
        // On failure no inventory is fetched here, so a stored purchase keeps waiting.
        inAppBillingManager.setBillingInitialized(initialized);
        if (initialized)
        {
            // initialize products and entitlement status
            inAppBillingManager.fetchProducts();
        }
    }

    @Override
    public void onReceiveInventory(boolean inventoryReceived)
    {
        inAppBillingManager.setInventoryReceived(inventoryReceived);

        if(inventoryReceived)
        {
            // update products inventory.
            initListViewContent();
        }

        // on execute l'action précédente qui a été bloqué le temps que le service de billing est initialisé.
        if (productToBuyAfterInit != null)
        {
            purchaseProduct(true, productToBuyAfterInit, statsParamsForAfterInit);
            productToBuyAfterInit = null;
            statsParamsForAfterInit = null;
        }
    }

    @Override
    public void onPurchaseSuccess(Product product, StatsParams params)
    {
        // Stats.
        StatsManager.getInstance().logEvent(0, 5, StatsParseFactory.createExtendedParams("ProductId",
                product.getRealId(), params.splashId, params.pushId, params.categoryId, params.actionId));

        // On informe l'utilisateur.
        if(ApplicationConfig.appPlatform == 0)
        {
            DialogUtils.displayInfoDialog(
                    context,
                    context.getString(R.string.congratulations),
                    context.getString(R.string.congratulations_message) + " " + product.getName()
            );
        }

        // On met a jour la liste des produits.
        initListViewContent();
    }

    @Override
    public void onPurchaseFailed()
    {
        // On informe l'utilisateur.
        if(ApplicationConfig.appPlatform == 0)
        {
            DialogUtils.displayErrorDialog(context, R.string.error, R.string.error_billing_transaction_failed);
        }
    }

    @Override
    public void onPurchaseUserCancel()
    {
        // A cancelled manual purchase leads to the rewarded action screen; an automatic one ends
        // without any screen.
        if(!automaticPurchase)
        {
            displayRewardedActionActivity();
        }
    }

    /**
     * point d'entrée de l'achat d'un produit ; ne réalise aucune action.
     *
     * @param automatic       indique si l'action est automatique (type intégration de code non user-interactif) ou manuelle.
     * @param internalProductId l'identifiant du produit.
     * @param statsParams     paramètre pour les statistiques.
     */
    private void purchaseProduct(boolean automatic, String internalProductId, StatsParams statsParams)
    {
    }

    /** ItemClickListener pour le ListView. */
    private class OnItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> av, View view, int position, long id)
        {
            ProductManager productManager = ProductManager.getInstance();
            List<Product> products = productManager.getProducts();

            // on vérifie que l'on clique pas sur l'item "get free products".
            if(position < products.size())
            {
                // on vérifie que le produit n'a pas été débloqué entre temps.
                Product product = products.get(position);
                // Products that are already unlocked ignore the click.
                if (!product.isUnlocked())
                {
                    // if a free effect is available, unlock this product (except the pack)
                    if (productManager.hasFreeEffect(RewardedActionManager.getInstance()) && !product.getId().equals(ApplicationConfig.idProductPack))
                    {
                        product.setUnlocked(true, "unlocked");
                        SerializationManager.getInstance().save("ProductManager");

                        // on update l'adapter.
                        initListViewContent();
                    }
                    else
                    {
                        // si le Google Play Billing service est initialisé, on réalise une action spécifique.
                        if (inAppBillingManager.isInitialized())
                        {
                            // Google Play Billing handling	event purchase
                            purchaseProduct(false, product.getRealId(), new StatsParams("store", EnumActionInitiator.user));
                        }
                        else
                        {
                            DialogUtils.displayErrorDialog(context, R.string.error, R.string.error_billing_not_initialized);
                        }
                    }
                }
            }
            else
            {
                // on affiche l'activity.
                displayRewardedActionActivity();
            }
        }
    }
}
