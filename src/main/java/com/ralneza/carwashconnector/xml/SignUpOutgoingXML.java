/*
 * Builds a signUp request. The base constructor runs first and creates the parameters element that
 * email, password and card number go into.
 */
package com.ralneza.carwashconnector.xml;

public class SignUpOutgoingXML extends MobileCloudOutgoingXML {

	public SignUpOutgoingXML(String email,String password,String cardNumber) {

		addParameter("email", email);
		addParameter("password", password);
		addParameter("cardNumber", cardNumber);
		
	}

	@Override
	protected String getCommandName() {
		return "signUp";
	}
}
