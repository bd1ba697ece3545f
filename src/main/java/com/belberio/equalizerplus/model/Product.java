package com.belberio.equalizerplus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A product to buy.
 */
public class Product {
	
	/**
	 * Used as the map key in ProductManager, where entries with a null id are skipped.
	 */
	private final String productId;
	private boolean purchased;
	
	/**
	 * Constructor
	 * @param productId the product Id
	 * @param purchased <code>true</code> if the product is purchased, <code>false</code>
	 * 					otherwise
	 */
	public Product(String productId, boolean purchased) {
		this.productId = productId;
		this.purchased = purchased;
	}
	
	/**
	 * Gets the default products of the application.
	 * @return the default products of the application
	 */
	public static List<Product> getDefaultProducts() {
		// Capacity 1 matches the single default product added below.
		List<Product> products = new ArrayList<Product>(1);
		
		// The default starts as purchased; ProductManager.updateAds then grants or revokes it
		// based on device support.
		products.add(new Product("productIdNoAds", true));
	
		return products;
	}
	
	/**
	 * Gets his id.
	 * @return his id
	 */
	public String getId() {
		return productId;
	}
	
	/**
	 * {@code true} if he is purchased, {@code false} otherwise.
	 * @return {@code true} if he is purchased, {@code false} otherwise
	 */
	public boolean isPurchased() {
		return purchased;
	}
	
	/**
	 * Determine if this is purchased.
	 * @param purchased the purchased boolean.
	 */
	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}
}
