package com.ralneza.carwashconnector.database;

import java.util.ArrayList;

/**
 * The brand's sellable items: sections of products and tax entries. The app only cleans these
 * lists of the null entries the database leaves, so tax entries are kept as read.
 */
public class SellableItems {
    /**
     * Both lists start empty rather than null, so they can be walked before any data is set.
     */
    private ArrayList<SellableItemsSection> sections = new ArrayList<>();
    /**
     * Entries are plain Objects because the app only removes nulls and never reads their fields.
     */
    private ArrayList<Object> tax = new ArrayList<>();

    public SellableItems() {
    }

    public ArrayList<SellableItemsSection> getSections() {
        return sections;
    }

    public void setSections(ArrayList<SellableItemsSection> sections) {
        this.sections = sections;
    }

    public ArrayList<Object> getTax() {
        return tax;
    }

    public void setTax(ArrayList<Object> tax) {
        this.tax = tax;
    }
}
