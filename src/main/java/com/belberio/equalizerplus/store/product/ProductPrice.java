package com.belberio.equalizerplus.store.product;

/**
 * A price of a product under one store id: the normal price or a discounted one.
 */
public class ProductPrice {

    private String id;
    private String price;

    /**
     * Reduction in percent, 0 for the normal price.
     */
    private int reduction;

    public ProductPrice(String id, String price) {
        this(id, price, 0);
    }

    public ProductPrice(String id, String price, int reduction) {
        this.id = id;
        this.price = price;
        this.reduction = reduction;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The store's price replaces the configured one.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public int getReduction() {
        return reduction;
    }

    public boolean isDiscounted() {
        return reduction > 0;
    }
}
