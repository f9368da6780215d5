package com.ralneza.carwashconnector.database;

/**
 * A product that a code type allows, read from brands/420/data/codeTypes/(code type id)/allowedProducts.
 */
public class AllowedProduct {
    /**
     * The id stays -1 and the name empty until set.
     */
    private int id = -1;
    private String friendlyName = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
