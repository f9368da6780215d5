/*
 * Builds a checkCode request whose webcode element holds the given code number.
 */
package com.ralneza.carwashconnector.xml;

public class CheckCodeOutgoingXML extends WebcodeProxyOutgoingXML{
	public CheckCodeOutgoingXML(String codeNumber) {
		addChild(webcode,"codeNumber",codeNumber);
	}
	@Override
	protected String getCommandName() {
		return "checkCode";
	}
}
