/*
 * Holds one product from a checkCode reply: its name, product id, quantity and balance, each
 * starting at a default until its setter runs.
 */
package com.ralneza.carwashconnector.xml;

/**
 * A product a code permits, as read from a checkCode reply.
 */
public class Product {

	String name = "";
	/**
	 * Both ids and the quantity start at -1, and the balance starts at 0.0, until they are set.
	 */
	int productID = -1;
	int quantity = -1;
	double balance = 0.0;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getProductID() {
		return productID;
	}
	public void setProductID(int productID) {
		this.productID = productID;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
}
