/*
 * Holds a loyalty status, a map of LocalCode entries keyed by string, a redeem flag and a count of
 * bonus codes issued.
 */
package com.ralneza.carwashconnector.database;

import java.util.HashMap;

public class Loyalty {

    private String status = "";
    /**
     * Unlike the other fields, this map starts null rather than empty, so callers must check it
     * before iterating.
     */
    private HashMap<String, LocalCode> localCodes = null;
    private boolean redeem=false;
    /**
     * Stays -1 until a count is set.
     */
    private int bonusCodesIssued = -1;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HashMap<String, LocalCode> getLocalCodes() {
        return localCodes;
    }

    public void setLocalCodes(HashMap<String, LocalCode> localCodes) {
        this.localCodes = localCodes;
    }

    public boolean isRedeem() {
        return redeem;
    }

    public void setRedeem(boolean redeem) {
        this.redeem = redeem;
    }

    public int getBonusCodesIssued() {
        return bonusCodesIssued;
    }

    public void setBonusCodesIssued(int bonusCodesIssued) {
        this.bonusCodesIssued = bonusCodesIssued;
    }

}
