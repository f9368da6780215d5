/*
 * Plain data holder for one site, with a no-argument constructor and a getter/setter pair per
 * field, the bean shape that reflection-based mappers fill by property name. Every field starts at
 * a non-null default, so a property that is never set reads as an empty string, 0 or false instead
 * of null.
 */
package com.ralneza.carwashconnector.database;

/**
 * A car wash site of the brand, read from brands/420/data/sites.
 */
public class MapSite {
    /**
     * The id is a string key, not a number, and stays empty until set.
     */
    private String id = "";
    private String name = "";
    private String address1 = "";
    private String city = "";
    private String state = "";
    /**
     * Coordinates default to 0, so a site missing them reads as lying at 0,0 rather than as having
     * no position.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Both flags default to false, so a site without them reads as not open and not shown on the
     * map.
     */
    private boolean open = false;
    private boolean showOnMobileMap = false;
    private String notes = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isShowOnMobileMap() {
        return showOnMobileMap;
    }

    public void setShowOnMobileMap(boolean showOnMobileMap) {
        this.showOnMobileMap = showOnMobileMap;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
