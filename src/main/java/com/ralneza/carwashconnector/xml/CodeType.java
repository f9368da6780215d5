/*
 * Holds one code type from a getCodeTypeList reply: id, name, display name and allowed products.
 * The getter returns the live list, which the parser fills in place, and codeTypeId stays -1 until
 * it is set.
 */
package com.ralneza.carwashconnector.xml;

import java.util.ArrayList;

public class CodeType {

	String name = "";
	String friendlyName = "";

	
	int codeTypeId = -1;
	ArrayList<AllowedProduct> allowedProducts = new ArrayList<AllowedProduct>();
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCodeTypeId() {
		return codeTypeId;
	}
	public void setCodeTypeId(int codeTypeId) {
		this.codeTypeId = codeTypeId;
	}
	public ArrayList<AllowedProduct> getAllowedProducts() {
		return allowedProducts;
	}
	public String getFriendlyName() {
		return friendlyName;
	}
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}
	
	
}
