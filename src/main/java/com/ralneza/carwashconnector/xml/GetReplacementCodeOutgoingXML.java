/*
 * Builds a getReplacementCode request. Email and password go directly under the root, while the
 * card number and the requested code length, as decimal text, go under webcode.
 */
package com.ralneza.carwashconnector.xml;

public class GetReplacementCodeOutgoingXML extends WebcodeProxyOutgoingXML
{

	public GetReplacementCodeOutgoingXML(String email, String password, String cardNumber,int codeLength) {
		
		addChild(root,"email",email);
		addChild(root,"password",password);
		addChild(webcode,"cardNumber",cardNumber);
		addChild(webcode,"codeLength", ""+codeLength);
		
	}

	@Override
	protected String getCommandName() {
		return "getReplacementCode";
	}
}
