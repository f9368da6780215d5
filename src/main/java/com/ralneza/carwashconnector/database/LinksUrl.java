/*
 * Holds link strings for the privacy policy, the step three more-info button, the
 * stripePrivacyPolicy link and the terms and conditions, each empty until set.
 */
package com.ralneza.carwashconnector.database;

public class LinksUrl {

    private String privacyPolicy="";
    private String stepThreeMoreInfoButton="";
    private String stripePrivacyPolicy="";
    private String termsAndConditions="";

    /**
     * A no-argument constructor is needed for Firebase to build this object while it deserializes
     * the surrounding MobileAppAssets.
     */
    public LinksUrl() {
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getStepThreeMoreInfoButton() {
        return stepThreeMoreInfoButton;
    }

    public void setStepThreeMoreInfoButton(String stepThreeMoreInfoButton) {
        this.stepThreeMoreInfoButton = stepThreeMoreInfoButton;
    }

    public String getStripePrivacyPolicy() {
        return stripePrivacyPolicy;
    }

    public void setStripePrivacyPolicy(String stripePrivacyPolicy) {
        this.stripePrivacyPolicy = stripePrivacyPolicy;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }
}
