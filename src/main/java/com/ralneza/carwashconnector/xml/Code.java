/*
 * Holds one code's state as read from a checkCode reply: status, number, type, remaining units,
 * email, bonus message and permitted products. The status checks compare against fixed status
 * strings, and the unit helper turns the unit and remaining count into a display word.
 */
package com.ralneza.carwashconnector.xml;

import java.util.ArrayList;

public class Code {
	
	
	private String status = "";
	private String codeNumber = "";
	private int codeTypeId = -1;
	private String unit = "";
	private int remaining = -1;
	
	private String email  = "";
	
	String bonusUserMessage = "";
	
	/**
	 * The getter hands out this same list, so the checkCode parser adds products to it directly.
	 */
	ArrayList<Product> permittedProducts = new ArrayList<Product>();
	
	public String getEmail() {
		return email;
	}
	public ArrayList<Product> getPermittedProducts() {
		return permittedProducts;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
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
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public int getRemaining() {
		return remaining;
	}
	public void setRemaining(int remaining) {
		this.remaining = remaining;
	}
	public String getBonusUserMessage() {
		return bonusUserMessage;
	}
	public void setBonusUserMessage(String bonusUserMessage) {
		this.bonusUserMessage = bonusUserMessage;
	}
	
	public boolean isCodeNotActive() {
		return status.equals("codeNotActive");
	}
	
	public boolean isCodeMaxFrequency() {
		return status.equals("codeHasReachedMaxFrequency");
	}
	
	/**
	 * An empty status, as before any reply is read, counts as invalid; every other status except
	 * codeNotActive counts as valid, including codeHasReachedMaxFrequency.
	 */
	public boolean isAValidCode() {
		if (status.isEmpty()) return false;
		return !status.equals("codeNotActive");
	}
	/**
	 * Returns the first permitted product in list order, or null when the list is empty.
	 */
	public Product getDefaultProduct() {
		if (permittedProducts.size() > 0) {
			return permittedProducts.get(0);
		}
		return null;
	}
	
	/**
	 * The word is singular only when remaining is exactly 1, so unit "quantity" with remaining 0
	 * or -1 gives "washes"; an unknown unit is returned unchanged.
	 */
	public String getUnitFriendlyName() {
		if (unit.equalsIgnoreCase("quantity")) {
			if (remaining == 1) {
				return "wash";
			} else {
				return "washes";
			}
		} else if (unit.equalsIgnoreCase("day")) {
			if (remaining == 1) {
				return "day";
			} else {
				return "days";
			}
		} else if (unit.equalsIgnoreCase("week")) {
			if (remaining == 1) {
				return "week";
			} else {
				return "weeks";
			}
		} else if (unit.equalsIgnoreCase("month")) {
			if (remaining == 1) {
				return "month";
			} else {
				return "months";
			}
		} else {
			return unit;
		}
	}
}
