/*
 * Holds one code number string, which starts empty rather than null.
 */
package com.ralneza.carwashconnector.database;

public class BonusCode {
    private String codeNumber = "";

    public String getCodeNumber() {
        return codeNumber;
    }

    public void setCodeNumber(String codeNumber) {
        this.codeNumber = codeNumber;
    }
}
