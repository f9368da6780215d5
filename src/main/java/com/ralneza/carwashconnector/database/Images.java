/*
 * Holds the image URL strings for the brand's screens and card, each empty rather than null until
 * set. BrandDataObserver passes this object to ImageManager.updateImageUrls on each data change.
 */
package com.ralneza.carwashconnector.database;

public class Images {
    private String backgroundScreenURL="";
    private String backOfCardURL="";
    private String frontOfCardURL="";
    private String carLogoURL="";
    private String splashScreenURL="";
    /**
     * Firebase maps database keys by these bean names, so the keys must read exactly
     * buyScreenBottom and buyScreenTop, without a URL suffix.
     */
    private String buyScreenBottom="";
    private String buyScreenTop="";

    /**
     * The public no-argument constructor lets Firebase deserialization create the object before it
     * calls the setters.
     */
    public Images() {

    }

    public String getBackgroundScreenURL() {
        return backgroundScreenURL;
    }

    public void setBackgroundScreenURL(String backgroundScreenURL) {
        this.backgroundScreenURL = backgroundScreenURL;
    }

    public String getBackOfCardURL() {
        return backOfCardURL;
    }

    public void setBackOfCardURL(String backOfCardURL) {
        this.backOfCardURL = backOfCardURL;
    }

    public String getBuyScreenBottom() {
        return buyScreenBottom;
    }

    public void setBuyScreenBottom(String buyScreenBottom) {
        this.buyScreenBottom = buyScreenBottom;
    }

    public String getFrontOfCardURL() {
        return frontOfCardURL;
    }

    public void setFrontOfCardURL(String frontOfCardURL) {
        this.frontOfCardURL = frontOfCardURL;
    }

    public String getCarLogoURL() {
        return carLogoURL;
    }

    public void setCarLogoURL(String carLogoURL) {
        this.carLogoURL = carLogoURL;
    }

    public String getSplashScreenURL() {
        return splashScreenURL;
    }

    public void setSplashScreenURL(String splashScreenURL) {
        this.splashScreenURL = splashScreenURL;
    }

    public String getBuyScreenTop() {
        return buyScreenTop;
    }

    public void setBuyScreenTop(String buyScreenTop) {
        this.buyScreenTop = buyScreenTop;
    }


}
