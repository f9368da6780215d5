/*
 * Describes a locally recorded code: a client sequence number, product name, site ID, and sold and
 * used timestamps. All are strings except the sequence, which starts at -1.
 */
package com.ralneza.carwashconnector.database;

public class LocalCode {
    private int clientSequence=-1;
    private String productName="";
    private String siteID="";
    /**
     * Both timestamps stay raw strings here, and nothing in this class parses them, unlike
     * HistoryItem.
     */
    private String soldTimestamp ="";
    private String usedTimestamp="";

    public int getClientSequence() {
        return clientSequence;
    }

    public void setClientSequence(int clientSequence) {
        this.clientSequence = clientSequence;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getSoldTimestamp() {
        return soldTimestamp;
    }

    public void setSoldTimestamp(String soldTimestamp) {
        this.soldTimestamp = soldTimestamp;
    }

    public String getUsedTimestamp() {
        return usedTimestamp;
    }

    public void setUsedTimestamp(String usedTimestamp) {
        this.usedTimestamp = usedTimestamp;
    }


}
