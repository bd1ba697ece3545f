/*
 * Holds one store item: its display text and image, its unlock state and how it was acquired, and
 * a map of price entries keyed by store id. The map always starts with the default id and can gain
 * discount entries. When the current discount id is set, it chooses the entry used by
 * getProductPrice and getRealId, while getId always returns the default id.
 */
package com.belberio.equalizerplus.store.product;

import java.util.HashMap;
import java.util.Map;

public class Product {

	public static final int NO_DISCOUNT = -1;

	public static final String ACQUIRED_KIND_BUY = "buy";
	public static final String ACQUIRED_KIND_UNLOCKED = "unlocked";

	// defaultId is the id without discount; when set, currentDiscountId is
	// the id of the applied discount and is used for price lookups
	protected String defaultId = null;
	protected String currentDiscountId = null;

	/**
	 * A discount added with an id already in the map replaces the earlier entry.
	 */
	protected Map<String, ProductPrice> prices = null;

	protected String name = null;
	protected String description = null;

	protected int drawableId = 0;

	protected boolean isUnlocked = false;
	protected boolean isFeatured = false;

	protected String acquiredKind = null;

	public Product(String id, String price, String name, String description,
			int drawableId) {
		setInformation(id, price, name, description, drawableId, false);
	}

	public Product(String id, String price, String name, String description,
			int drawableId, boolean isFeatured) {
		setInformation(id, price, name, description, drawableId, isFeatured);
	}

	public void setInformation(String id, String price, String name,
			String description, int drawableId, boolean isFeatured) {
		this.defaultId = id;

		// A new map replaces the old one, so discounts added before a later setInformation call
		// are lost; add them afterwards.
		prices = new HashMap<String, ProductPrice>();
		prices.put(defaultId, new ProductPrice(id, price));

		this.name = name;
		this.description = description;
		this.drawableId = drawableId;
		this.isFeatured = isFeatured;
	}

	public String getId() {
		return defaultId;
	}

	public String getRealId() {
		return currentDiscountId != null ? currentDiscountId : defaultId;
	}

	/**
	 * The id is not checked against the map; an unknown id makes getProductPrice return null, so
	 * getPrice would then fail.
	 */
	public void setCurrentDiscountId(String discountId) {
		this.currentDiscountId = discountId;
	}

	public void addDiscount(ProductPrice discount) {
		if (prices == null)
			prices = new HashMap<String, ProductPrice>();
		prices.put(discount.getId(), discount);
	}

	public Map<String, ProductPrice> getPrices() {
		return prices;
	}

	public boolean hasPrice(String codeItem) {
		return prices.containsKey(codeItem);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public ProductPrice getProductPrice() {
		String idForPriceSearch = currentDiscountId != null ? currentDiscountId
				: defaultId;
		// Chooses the same way as getRealId: with discount id X set, the X entry is returned,
		// otherwise the default one.
		return prices.get(idForPriceSearch);
	}

	public String getPrice() {
		return getProductPrice().getPrice();
	}

	public ProductPrice getProductPriceForId(String id) {

		ProductPrice price = null;

		if (prices.containsKey(id))
			price = prices.get(id);

		return price;
	}

	public String getPriceForId(String id) {

		String priceValue = null;

		ProductPrice price = getProductPriceForId(id);

		if (price != null)
			priceValue = price.getPrice();

		return priceValue;
	}

	/**
	 * Updates only existing entries and ignores unknown ids, so billing results can never add
	 * price entries.
	 */
	public void setPriceForId(String id, String price) {
		ProductPrice ppDiscount = getProductPriceForId(id);
		if (ppDiscount != null)
			ppDiscount.setPrice(price);
	}

	public boolean isDiscounted() {
		return currentDiscountId != null;
	}

	public boolean isUnlocked() {
		return isUnlocked;
	}

	public void setUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public void setFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public String getAcquiredKind() {
		return acquiredKind;
	}

	public void setAcquiredKind(String acquiredKind) {
		this.acquiredKind = acquiredKind;
	}

	/**
	 * Sets the flag and the acquisition kind together; the one-argument setter leaves the kind
	 * unchanged.
	 */
	public void setUnlocked(boolean isUnlocked, String acquiredKind) {
		this.isUnlocked = isUnlocked;
		this.acquiredKind = acquiredKind;
	}

	public String getDefaultId() {
		return defaultId;
	}
}
