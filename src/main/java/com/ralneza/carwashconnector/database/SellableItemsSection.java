package com.ralneza.carwashconnector.database;

import java.util.ArrayList;

/**
 * A section of the brand's sellable items. The app only cleans its product list of the null
 * entries the database leaves, so products are kept as read.
 */
public class SellableItemsSection {
    /**
     * Starts empty rather than null. Entries stay plain Objects because only nulls are removed.
     */
    private ArrayList<Object> products = new ArrayList<>();

    public SellableItemsSection() {
    }

    public ArrayList<Object> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Object> products) {
        this.products = products;
    }
}
