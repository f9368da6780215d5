/*
 * Holds twelve display strings as one mutable bean, each a private field with a plain getter and
 * setter pair. Every field starts as an empty string, so a prompt that is never set reads back as
 * empty rather than null. The setters store whatever reference they receive, including null, with
 * no checking or trimming. Nothing here synchronizes access, so callers that share an instance
 * across threads must guard it themselves.
 */
package com.ralneza.carwashconnector.database;

/**
 * This class contains a representation of the WashViewTextPrompts object.  It contains text prompts
 * that appear in washView to notify user of certain states.
 **/
public class WashViewTextPrompts {
    /**
     * Fields keep the upper-case key style, and each setter's parameter repeats the field name
     * with a lower-case first letter, so the unqualified assignment inside the setter still writes
     * this field and not the parameter.
     */
    private String UI_MESSAGE_BLE_DISABLED ="";
    private String UI_MESSAGE_BLE_NA = "";
    private String UI_MESSAGE_DRIVEIN = "";
    private String UI_MESSAGE_DRIVEUP = "";
    private String UI_MESSAGE_ENTERCODE = "";
    private String UI_MESSAGE_LOCATION_DISABLED = "";
    private String UI_MESSAGE_MAXFREQUENCY = "";
    private String UI_MESSAGE_OUTSIDE_REGION = "";
    private String UI_MESSAGE_READYTOSTART = "";
    private String UI_MESSAGE_THANKONETIMEUSE = "";
    private String UI_MESSAGE_THANKYOU = "";
    private String UI_MESSAGE_WASHBUSY = "";

    /**
     * Returns the stored reference as is; until the setter runs, this is the initial empty string.
     */
    public String getUI_MESSAGE_BLE_DISABLED() {
        return UI_MESSAGE_BLE_DISABLED;
    }

    /**
     * Passing null here makes the matching getter return null afterwards, because no default is
     * put back in its place.
     */
    public void setUI_MESSAGE_BLE_DISABLED(String uI_MESSAGE_BLE_DISABLED) {
        UI_MESSAGE_BLE_DISABLED = uI_MESSAGE_BLE_DISABLED;
    }

    public String getUI_MESSAGE_BLE_NA() {
        return UI_MESSAGE_BLE_NA;
    }

    public void setUI_MESSAGE_BLE_NA(String uI_MESSAGE_BLE_NA) {
        UI_MESSAGE_BLE_NA = uI_MESSAGE_BLE_NA;
    }

    public String getUI_MESSAGE_DRIVEIN() {
        return UI_MESSAGE_DRIVEIN;
    }

    public void setUI_MESSAGE_DRIVEIN(String uI_MESSAGE_DRIVEIN) {
        UI_MESSAGE_DRIVEIN = uI_MESSAGE_DRIVEIN;
    }

    public String getUI_MESSAGE_DRIVEUP() {
        return UI_MESSAGE_DRIVEUP;
    }

    public void setUI_MESSAGE_DRIVEUP(String uI_MESSAGE_DRIVEUP) {
        UI_MESSAGE_DRIVEUP = uI_MESSAGE_DRIVEUP;
    }

    public String getUI_MESSAGE_ENTERCODE() {
        return UI_MESSAGE_ENTERCODE;
    }

    public void setUI_MESSAGE_ENTERCODE(String uI_MESSAGE_ENTERCODE) {
        UI_MESSAGE_ENTERCODE = uI_MESSAGE_ENTERCODE;
    }

    public String getUI_MESSAGE_LOCATION_DISABLED() {
        return UI_MESSAGE_LOCATION_DISABLED;
    }

    public void setUI_MESSAGE_LOCATION_DISABLED(String uI_MESSAGE_LOCATION_DISABLED) {
        UI_MESSAGE_LOCATION_DISABLED = uI_MESSAGE_LOCATION_DISABLED;
    }

    public String getUI_MESSAGE_MAXFREQUENCY() {
        return UI_MESSAGE_MAXFREQUENCY;
    }

    public void setUI_MESSAGE_MAXFREQUENCY(String uI_MESSAGE_MAXFREQUENCY) {
        UI_MESSAGE_MAXFREQUENCY = uI_MESSAGE_MAXFREQUENCY;
    }

    public String getUI_MESSAGE_OUTSIDE_REGION() {
        return UI_MESSAGE_OUTSIDE_REGION;
    }

    public void setUI_MESSAGE_OUTSIDE_REGION(String uI_MESSAGE_OUTSIDE_REGION) {
        UI_MESSAGE_OUTSIDE_REGION = uI_MESSAGE_OUTSIDE_REGION;
    }

    public String getUI_MESSAGE_READYTOSTART() {
        return UI_MESSAGE_READYTOSTART;
    }

    public void setUI_MESSAGE_READYTOSTART(String uI_MESSAGE_READYTOSTART) {
        UI_MESSAGE_READYTOSTART = uI_MESSAGE_READYTOSTART;
    }

    public String getUI_MESSAGE_THANKONETIMEUSE() {
        return UI_MESSAGE_THANKONETIMEUSE;
    }

    public void setUI_MESSAGE_THANKONETIMEUSE(String uI_MESSAGE_THANKONETIMEUSE) {
        UI_MESSAGE_THANKONETIMEUSE = uI_MESSAGE_THANKONETIMEUSE;
    }

    public String getUI_MESSAGE_THANKYOU() {
        return UI_MESSAGE_THANKYOU;
    }

    public void setUI_MESSAGE_THANKYOU(String uI_MESSAGE_THANKYOU) {
        UI_MESSAGE_THANKYOU = uI_MESSAGE_THANKYOU;
    }

    /**
     * Last of the pairs; a new prompt needs a field initialised to an empty string plus a getter
     * and setter that follow this same naming pattern.
     */
    public String getUI_MESSAGE_WASHBUSY() {
        return UI_MESSAGE_WASHBUSY;
    }

    public void setUI_MESSAGE_WASHBUSY(String uI_MESSAGE_WASHBUSY) {
        UI_MESSAGE_WASHBUSY = uI_MESSAGE_WASHBUSY;
    }

}
