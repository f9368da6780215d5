/*
 * Gathers one brand's configuration: a publishable key string, sellable items, mobile app assets,
 * a list of map sites and promotions keyed by string. BrandDataObserver builds an instance from a
 * database snapshot and then appends sites to the list that getMapSites returns.
 */
package com.ralneza.carwashconnector.database;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandData {
    private String stripePublishableKey;
    private SellableItems sellableItems;
    private MobileAppAssets mobileAppAssets;
    private ArrayList<MapSite> mapSites;
    private HashMap<String, MobilePromotion> mobilePromotions;

    public BrandData() {
        stripePublishableKey = "";
        // Sellable items and app assets start null, so callers must check them before use, while
        // the site list and promotion map start empty.
        sellableItems = null;
        mobileAppAssets = null;
        mapSites = new ArrayList<>();
        mobilePromotions = new HashMap<>();
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    public void setStripePublishableKey(String stripePublishableKey) {
        this.stripePublishableKey = stripePublishableKey;
    }

    public SellableItems getSellableItems() {
        return sellableItems;
    }

    public void setSellableItems(SellableItems sellableItems) {
        this.sellableItems = sellableItems;
    }

    public MobileAppAssets getMobileAppAssets() {
        return mobileAppAssets;
    }

    public void setMobileAppAssets(MobileAppAssets mobileAppAssets) {
        this.mobileAppAssets = mobileAppAssets;
    }

    /**
     * There is no setter for the sites, so the list handed out here is the one callers fill and
     * read.
     */
    public ArrayList<MapSite> getMapSites() {
        return mapSites;
    }

    public HashMap<String, MobilePromotion> getMobilePromotions() {
        return mobilePromotions;
    }
}
