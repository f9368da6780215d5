/*
 * Builds a signIn request that carries email and password as parameters, in that order.
 */
package com.ralneza.carwashconnector.xml;

public class SignInOutgoingXML extends MobileCloudOutgoingXML {
	
	public SignInOutgoingXML(String email,String password) {
		super();
		addParameter("email", email);
		addParameter("password", password);
	}
	@Override
	protected String getCommandName() {
		return "signIn";
	}
}
