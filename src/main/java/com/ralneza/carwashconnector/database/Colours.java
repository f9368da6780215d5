/*
 * Holds four colour strings for buttons and screens. The two background setters keep a value only
 * if it parses as a base-16 int and store null otherwise, while the two text setters store
 * whatever they receive.
 */
package com.ralneza.carwashconnector.database;

public class Colours {
    private String buttonBackground=null;
    private String buttonText=null;
    private String screenText=null;
    private String screenBackground=null;

    public String getButtonBackground() {

        return buttonBackground;
    }


    public void setButtonBackground(String buttonBackground) {

        // Only keep values that parse as hex
        try{
            // Parsing as an int bounds the accepted value: "FFFFFF" passes, but eight digits above
            // 7FFFFFFF overflow and are dropped. A leading "#", null or an empty string also
            // throws NumberFormatException and ends as null.
            Integer.parseInt(buttonBackground, 16);
            this.buttonBackground = buttonBackground;
        }catch(NumberFormatException e){
            this.buttonBackground=null;
        }

    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getScreenText() {
        return screenText;
    }

    public void setScreenText(String screenText) {
        this.screenText = screenText;
    }

    public String getScreenBackground() {
        return screenBackground;
    }

    public void setScreenBackground(String screenBackground) {

        // Only keep values that parse as hex
        try{
            Integer.parseInt(screenBackground, 16);
            this.screenBackground = screenBackground;

        }catch(NumberFormatException e){
            this.screenBackground = null;
        }

    }
}
