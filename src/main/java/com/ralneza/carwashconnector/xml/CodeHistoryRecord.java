/*
 * Holds one entry of a code's history, with its action, time, site and peak type, and turns the
 * raw action string into a display label. It is Serializable, and each of its fields is a String,
 * an int or a Date.
 */
package com.ralneza.carwashconnector.xml;

import java.io.Serializable;
import java.util.Date;

public class CodeHistoryRecord implements Serializable{
	
	private String action = "";
	private String actionDescription = "";
	private Date date = null;
	private int siteId = -1;
	
	/**
	 * Values for peakType; a new record starts as UNDEFINED_PEAK.
	 */
	public static final int OFF_PEAK = 0; 
	public static final int ON_PEAK = 1;
	public static final int UNDEFINED_PEAK = -1;
	
	private String siteDescription = "";
	public String getSiteDescription() {
		return siteDescription;
	}
	public void setSiteDescription(String siteDescription) {
		this.siteDescription = siteDescription;
	}
	private int peakType = UNDEFINED_PEAK;
	private String peakDescription = "";
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * A stored description wins; an empty one falls back to the label that getFriendlyAction
	 * builds from action.
	 */
	public String getActionDescription() {
		if (actionDescription.isEmpty()) {
			return getFriendlyAction(); 
		}
		return actionDescription;
	}
	public void setActionDescription(String actionDescription) {
		this.actionDescription = actionDescription;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public int getSiteId() {
		return siteId;
	}
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
	public int getPeakType() {
		return peakType;
	}
	public void setPeakType(int peakType) {
		this.peakType = peakType;
	}
	public String getPeakDescription() {
		return peakDescription;
	}
	public void setPeakDescription(String peakDescription) {
		this.peakDescription = peakDescription;
	}
	/**
	 * Checks run in order and the first match wins. codeIssued needs an exact match, while every
	 * other key only has to appear inside action, so "codeTransferBonus" gives "Bonus" because
	 * Bonus is tested before codeTransfer. The tests are case-sensitive, and an action matching
	 * none of them gives "n/a".
	 */
	public String getFriendlyAction() {
		
		if (action.equals("codeIssued")) {
			return "Pass Purchased";
		}
		if (action.contains("codeReloaded")) {
			return "Reloaded";
		}
		if (action.contains("cancelCode")) {
			return "Cancelled";
		}
		if (action.contains("usedCode")) {
			return "Washed";
		}
		if (action.contains("Bonus")) {
			return "Bonus";
		}
		if (action.contains("codeTransfer")) {
			return "Transfered";
		}
		if (action.contains("permittedProductsUpdated")) {
			return "Wash type changed";
		}
		if (action.contains("replacementCodeUsed")) {
			return "Replacement Code Used";
		}
		if (action.contains("replacementCodeIssued")) {
			return "Replacement Code Request";
		}
		if (action.contains("replacementCodeExpired")) {
			return "Replacement Code Expired";
		}

		return "n/a";
	}
	
}
