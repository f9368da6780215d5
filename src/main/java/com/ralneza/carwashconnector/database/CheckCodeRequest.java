/*
 * Pairs a code number with a brand ID for a code check; they start as an empty string and -1 until
 * set.
 */
package com.ralneza.carwashconnector.database;

public class CheckCodeRequest {
    String codeNumber = "";
    int brandID = -1;

    public String getCodeNumber() {
        return codeNumber;
    }

    public void setCodeNumber(String codeNumber) {
        this.codeNumber = codeNumber;
    }

    public int getBrandID() {
        return brandID;
    }

    public void setBrandID(int brandID) {
        this.brandID = brandID;
    }
}
