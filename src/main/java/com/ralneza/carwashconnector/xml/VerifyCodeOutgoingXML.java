/*
 * Builds the verify-code request: email and password go under the root, and the code number goes
 * under the webcode element the base class created.
 */
package com.ralneza.carwashconnector.xml;

public class VerifyCodeOutgoingXML extends WebcodeProxyOutgoingXML {

	public VerifyCodeOutgoingXML(String email, String password, String codeNumber) {
		super();
		addChild(root, XMLTags.EMAIL, email);
		addChild(root, XMLTags.PASSWORD, password);
		addChild(webcode, XMLTags.CODE_NUMBER, codeNumber);
	}

	@Override
	protected String getCommandName() {
		return XMLTags.VERIFY_CODE;
	}

}
