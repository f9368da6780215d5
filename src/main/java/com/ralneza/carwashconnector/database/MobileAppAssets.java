/*
 * Groups the brand's app links, images, colours, text labels and wash text prompts. Each part
 * starts null and stays null when the data lacks it. BrandDataObserver reads getImages() from this
 * object on every change.
 */
package com.ralneza.carwashconnector.database;

public class MobileAppAssets {

    private LinksUrl linksURL=null;
    private Images images=null;
    private Colours colours=null;
    /**
     * viewTextLabels and washViewTextPrompts are package-private, so code in the same package can
     * reach them without the accessors.
     */
    ViewTextLabels viewTextLabels=null;

    /**
     * The no-argument constructor lets Firebase deserialization create the object.
     */
    public MobileAppAssets() {

    }

    public LinksUrl getLinksURL() {
        return linksURL;
    }

    public void setLinksURL(LinksUrl linksURL) {
        this.linksURL = linksURL;
    }


    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public Colours getColours() {
        return colours;
    }

    public void setColours(Colours colours) {
        this.colours = colours;
    }

    public ViewTextLabels getViewTextLabels() {
        return viewTextLabels;
    }

    public void setViewTextLabels(ViewTextLabels viewTextLabels) {
        this.viewTextLabels = viewTextLabels;
    }

    WashViewTextPrompts washViewTextPrompts=null;

    public WashViewTextPrompts getWashViewTextPrompts() {
        return washViewTextPrompts;
    }

    public void setWashViewTextPrompts(WashViewTextPrompts washViewTextPrompts) {
        this.washViewTextPrompts = washViewTextPrompts;
    }



}
