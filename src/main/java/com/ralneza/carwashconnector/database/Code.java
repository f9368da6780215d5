/*
 * Describes a code's balance, type, product, status and remaining usage, and builds user-facing
 * text from the status and usage unit strings. The status checks compare exact strings, so any
 * status value other than the three named ones counts as active, yet is neither usable now nor at
 * its frequency limit.
 */
package com.ralneza.carwashconnector.database;

public class Code {

    private double balance = 0;
    private String codeNumber = "";

    private int codeTypeId = 0;
    private String codeTypeName = "";

    private int productId = -1;
    private String productName = "";

    private String status = "";

    private String usageUnit = "";
    private int remainingUnits = 0;

    public Code(){
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCodeNumber() {
        return codeNumber;
    }

    public void setCodeNumber(String codeNumber) {
        this.codeNumber = codeNumber;
    }

    public int getCodeTypeId() {
        return codeTypeId;
    }

    public void setCodeTypeId(int codeTypeId) {
        this.codeTypeId = codeTypeId;
    }

    public String getCodeTypeName() {
        return codeTypeName;
    }

    public void setCodeTypeName(String codeTypeName) {
        this.codeTypeName = codeTypeName;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUsageUnit() {
        return usageUnit;
    }

    public void setUsageUnit(String usageUnit) {
        this.usageUnit = usageUnit;
    }

    public int getRemainingUnits() {
        return remainingUnits;
    }

    public void setRemainingUnits(int remainingUnits) {
        this.remainingUnits = remainingUnits;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Every status except codeNotActive counts as active, including the empty default.
     */
    public boolean isCodeActive() {
        return !status.equals("codeNotActive");
    }

    public boolean isCodeUseableRightNow() {
        return status.equals("codeGood");
    }

    public boolean isMaxFrequencyReached() {
        return status.equals("codeHasReachedMaxFrequency");
    }

    /**
     * With unit day, 1 gives "1 day remaining" and 3 gives "3 days remaining"; with unit quantity,
     * 0 gives "0 washes remaining" because only 1 is singular. Any other unit gives an empty
     * string, and an inactive code gets the purchase prompt whatever its unit.
     */
    public String getRemainingUnitsAsString(){
        if(isCodeActive()) {
            if(usageUnit.equals("day")) {

                    if(remainingUnits == 1) {
                        return remainingUnits+" day remaining";
                    }else {
                        return remainingUnits+" days remaining";
                    }


            }else if(usageUnit.equals("quantity")){

                    if(remainingUnits == 1) {
                        return remainingUnits+" wash remaining";
                    }else{
                        return remainingUnits+" washes remaining";
                    }


            }else{
                return "";
            }
        }else{
            return "Please purchase more washes";
        }
    }

    /**
     * Splices the unit in as it is, so day gives "...end of this day." and an empty unit gives
     * "...end of this ."
     */
    public String getMaxFrequencyReachedMessage(){
        return "You cannot wash again until then end of this " + usageUnit + ".";
    }
}
