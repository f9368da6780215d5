/*
 * Holds the text label strings for the buy screen, the card-loaded state, the purchase thank-you
 * message and the numbered steps, each empty until set.
 */
package com.ralneza.carwashconnector.database;

public class ViewTextLabels {
    private String buyScreen="";
    private String cardLoaded="";
    private String purchaseThankYouMessage="";
    private String stepFour="";
    private String stepOne="";
    private String stepThree="";
    /**
     * Firebase takes database keys from the bean names, so keys such as stepThreeLocateButton must
     * match these names exactly; a missing key leaves the field as an empty string rather than
     * null.
     */
    private String stepThreeLocateButton="";

    /**
     * Firebase deserialization needs this no-argument constructor to create the object before it
     * calls the setters.
     */
    public ViewTextLabels() {
    }

    public String getBuyScreen() {
        return buyScreen;
    }

    public void setBuyScreen(String buyScreen) {
        this.buyScreen = buyScreen;
    }

    public String getCardLoaded() {
        return cardLoaded;
    }

    public void setCardLoaded(String cardLoaded) {
        this.cardLoaded = cardLoaded;
    }

    public String getPurchaseThankYouMessage() {
        return purchaseThankYouMessage;
    }

    public void setPurchaseThankYouMessage(String purchaseThankYouMessage) {
        this.purchaseThankYouMessage = purchaseThankYouMessage;
    }

    public String getStepFour() {
        return stepFour;
    }

    public void setStepFour(String stepFour) {
        this.stepFour = stepFour;
    }

    public String getStepOne() {
        return stepOne;
    }

    public void setStepOne(String stepOne) {
        this.stepOne = stepOne;
    }

    public String getStepThree() {
        return stepThree;
    }

    public void setStepThree(String stepThree) {
        this.stepThree = stepThree;
    }

    public String getStepThreeLocateButton() {
        return stepThreeLocateButton;
    }

    public void setStepThreeLocateButton(String stepThreeLocateButton) {
        this.stepThreeLocateButton = stepThreeLocateButton;
    }

}
