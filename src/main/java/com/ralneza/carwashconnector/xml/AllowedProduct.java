package com.ralneza.carwashconnector.xml;

/**
 * A product a code type allows, as read from a getCodeTypeList reply.
 */
public class AllowedProduct {

	/**
	 * Strings start empty rather than null; -1 marks a product ID that was not read.
	 */
	String name = "";
	String friendlyName = "";
	int productID = -1;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFriendlyName() {
		return friendlyName;
	}
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}
	public int getProductID() {
		return productID;
	}
	public void setProductID(int productID) {
		this.productID = productID;
	}
}
