/*
 * Builds a deregisterCard request with email, password and card number added as parameters, in
 * that order.
 */
package com.ralneza.carwashconnector.xml;

public class DeregisterCardOutgoingXML extends MobileCloudOutgoingXML {

	public DeregisterCardOutgoingXML(String email,String password,String cardNumber) {
		super();
		
		addParameter("email", email);
		addParameter("password", password);
		addParameter("cardNumber", cardNumber);
	}

	@Override
	protected String getCommandName() {
		return "deregisterCard";
	}

}
