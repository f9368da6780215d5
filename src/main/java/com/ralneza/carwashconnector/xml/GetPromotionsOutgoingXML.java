/*
 * Builds a getMobilePromotionList request that carries only the command name.
 */
package com.ralneza.carwashconnector.xml;

public class GetPromotionsOutgoingXML extends WebcodeProxyOutgoingXML {

	@Override
	protected String getCommandName() {
		return "getMobilePromotionList";
	}

}
