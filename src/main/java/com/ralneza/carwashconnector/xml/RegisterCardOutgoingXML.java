/*
 * Builds a registerCard request. The implicit super() call creates the parameters element before
 * email, password and card number are added.
 */
package com.ralneza.carwashconnector.xml;

public class RegisterCardOutgoingXML extends MobileCloudOutgoingXML {

	public RegisterCardOutgoingXML(String email,String password,String cardNumber) {

		addParameter("email", email);
		addParameter("password", password);
		addParameter("cardNumber", cardNumber);
	}

	@Override
	protected String getCommandName() {
		return "registerCard";
	}
}
