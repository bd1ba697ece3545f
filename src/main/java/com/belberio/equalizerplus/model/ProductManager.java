package com.belberio.equalizerplus.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belberio.equalizerplus.util.DeviceSupport;
import app.util.Preconditions;
import com.belberio.equalizerplus.config.ApplicationConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the state of the application products. To use this class you must call
 * {@link #initialize(Context, StoreCallback)} before the first use.
 * To get the instance you can call {@link #getInstance()} everywhere but 
 * before the initialization.
 */
public final class ProductManager {
	
	/**
	 * Callback used when initializing
	 */
	public interface StoreCallback {
		
		/**
		 * The initialize work is finish
		 */
		void onInitialized();
	}

	/**
	 * Listener to listen changes on the Store product state.
	 */
	public interface ProductListener {

		/**
		 * Called when a change has been made
		 */
		void onProductsChanged();
	}
	
	/**
	 * The type of the product list
	 */
	private static final Type PRODUCT_LIST_TYPE = (new TypeToken<List<Product>>() {}).getType();
	
	/**
	 * The unique instance
	 */
	private static ProductManager instance = null;
	
	/**
	 * The application {@link Context}
	 */
	private final Context appContext;
	
	/**
	 * A {@link Gson} to (de)serialize things
	 */
	private final Gson gson;
	
	/**
	 * The product map
	 */
	private final Map<String, Product> products;
	
	/**
	 * The listener
	 */
	private final List<ProductListener> listeners;

	/**
	 * Private constructor
	 * 
	 * @param context the {@link Context} to use
	 * @param storeCallback the callback to callback :)
	 */
	private ProductManager(Context context, StoreCallback storeCallback) {
		// Both arguments are checked before any state is built.
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(storeCallback);
		
		// Keeps only the application context, so the singleton does not hold on to an Activity.
		appContext = context.getApplicationContext();
		
		gson = new Gson();
		
		products = new HashMap<String, Product>();
		listeners = new ArrayList<ProductListener>();
		
		// load products
		loadProducts();
		
		// Runs synchronously inside the constructor, before initialize assigns the instance, so
		// calling getInstance from onInitialized throws.
		storeCallback.onInitialized();
	}

	/**
	 * Gets this single instance
	 * 
	 * @return the single instance
	 */
	public static ProductManager getInstance() {
		if(instance == null) {
			throw new IllegalStateException("You must call initialize(Context, StoreManager) before to call this method");
		}
		
		return instance;
	}
	
	/**
	 * Gets this single instance, initializing it first if needed.
	 * 
	 * @param context the {@link Context} to use
	 * @return the single instance
	 */
	public static ProductManager getInstance(Context context) {
		initialize(context, new StoreCallback() {
			@Override
			public void onInitialized() {
			}
		});
		return instance;
	}
	
	/**
	 * {@code true} if the given product is bought. Bass boost is bought in the main store, whose
	 * billing state decides; its saved purchases are read here when MainService hasn't read them.
	 * @param productId the product id
	 * @return {@code true} if the product is bought, {@code false} otherwise
	 */
	public boolean isPurchased(String productId) {
		if ("productIdBassboost".equals(productId)) {
			com.belberio.equalizerplus.store.product.ProductManager store = com.belberio.equalizerplus.store.product.ProductManager.getInstance();
			if (store.getProducts().isEmpty()) {
				store.init(appContext);
			}
			return store.isProductUnlocked(ApplicationConfig.idProductBassBooster);
		}
		Product product = products.get(productId);
		return product != null && product.isPurchased();
	}
	
	/**
	 * Initialize the store, if it is already done this method do nothing.
	 * @param context the {@link Context} to use
	 * @param storeCallback the Callback to callback :D
	 */
	public static void initialize(Context context, StoreCallback storeCallback) {
		// A repeated call is ignored along with its callback, which then never fires.
		if(instance != null) {
			return;
		}
		
		instance = new ProductManager(context, storeCallback);
	}
	
	/**
	 * Load product previously saved
	 */
	private void loadProducts() {
		// Any stored version other than this one replaces the saved products with the defaults.
		int actualVersion = 4;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		
		// get previously saved products
		String savedProductsString = preferences.getString(Keys.KEY_PRODUCTS, null);
		// -1 when nothing is stored, so the first run always migrates.
		int savedProductVersion = preferences.getInt(Keys.KEY_PRODUCT_VERSION, -1);
		
		// Gson returns null for a null string, so this is null on the first run.
		List<Product> savedProducts = gson.fromJson(savedProductsString, PRODUCT_LIST_TYPE);
	
		// If the version saved is the same as the version used by default
		List<Product> defaultProducts = null;
		if(savedProductVersion == actualVersion) {
			defaultProducts = gson.fromJson(savedProductsString, PRODUCT_LIST_TYPE);
		} else {
			// Migration writes the defaults, and returns an empty list if either commit fails.
			defaultProducts = migrateProducts(savedProducts, savedProductVersion, actualVersion);
		}
		
		// if there are no products in preferences or if something is wrong
		if(defaultProducts == null || defaultProducts.isEmpty()) {
			defaultProducts = Product.getDefaultProducts();
		}
		
		// put all products on the map
		for(Product product : defaultProducts) {
			
			// Entries with a null id are dropped; for a duplicate id, the last one wins.
			if(product.getId() != null) {
				products.put(product.getId(), product);
			}
		}
		
		// Fallback for when every loaded entry had a null id, so after loading the map always
		// holds the no-ads product.
		if(products.isEmpty()) {
			for (Product product : Product.getDefaultProducts()) {
				if(product.getId() != null) {
					products.put(product.getId(), product);
				}
			}
		}
	
		// Device support overrides the loaded no-ads state on every start. Any save or notify here
		// reaches no listeners, since none are registered yet.
		updateAds();
	}
	
	/**
	 * Writes only when the state actually changes, and listeners hear nothing if the commit fails.
	 */
	private void revokeNoAds() {
		Product product = products.get("productIdNoAds");
		if (product.isPurchased()) {
			product.setPurchased(false);
			if (saveProducts(products.values())) {
				notifyListeners();
			}
		}
	}
	
	/**
	 * Migrate previously saved {@link Product}
	 * 
	 * @param previousProducts the products to migrate
	 * @param previousVersion the previous version
	 * @param newVersion the new version
	 * @return the new products
	 */
	private List<Product> migrateProducts(List<Product> previousProducts, int previousVersion, int newVersion) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
			
			// Update the version number
			editor.putInt(Keys.KEY_PRODUCT_VERSION, newVersion);
			
			// saved the new products
			List<Product> newProducts = Product.getDefaultProducts();
			
			// Short-circuit: the version is committed only after the products are saved, so a
			// failed save retries the migration on the next start.
			if(saveProducts(newProducts) && editor.commit()) {
				return newProducts;
			} else {
				return new ArrayList<Product>(0);
			}
	}
	
	/**
	 * Notify listeners
	 */
	private void notifyListeners() {
		for (ProductListener productListener : listeners) {
			productListener.onProductsChanged();
		}
	}
	
	/**
	 * Save the given product in preferences.
	 * @param products the products
	 * @return {@code true} if the products are successfully saved, {@code false} otherwise
	 */
	private boolean saveProducts(Collection<Product> products) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
		
		// The whole collection is stored as one JSON string, replacing the previous value.
		editor.putString(Keys.KEY_PRODUCTS, gson.toJson(products));
		
		// commit() writes synchronously and reports success, which decides whether listeners get
		// notified.
		return editor.commit();
	}
	
	/**
	 * Add the given listener
	 * @param listener the {@link ProductListener}
	 */
	public void addListener(ProductListener listener) {
		// Duplicates are not checked, so a listener added twice is notified twice.
		listeners.add(listener);
	}
	
	/**
	 * This product is now available for free
	 */
	public void grantNoAds() {
		Product product = products.get("productIdNoAds");
		// Saves and notifies only when the state really changes.
		if (!product.isPurchased()) {
			product.setPurchased(true);
			if (saveProducts(products.values())) {
				notifyListeners();
			}
		}
	}
	
	/**
	 * Remove the given listener
	 * @param listener the {@link ProductListener}
	 */
	public void removeListener(ProductListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Gives the no ads version if needed.
	 */
	public void updateAds() {
		// The no-ads product follows device support, not purchase history.
		if (DeviceSupport.isSupported(appContext)) {
			grantNoAds();
		} else {
			revokeNoAds();
		}
	}

	/**
	 * Interface definition for the keys
	 */
	private interface Keys {
		/**
		 * Changing these key strings loses previously saved products and the version.
		 */
		static final String KEY_PRODUCTS = "ProductManager.Keys.KEY_PRODUCTS";
		static final String KEY_PRODUCT_VERSION = "ProductManager.Keys.KEY_PRODUCT_VERSION";
	}
}
