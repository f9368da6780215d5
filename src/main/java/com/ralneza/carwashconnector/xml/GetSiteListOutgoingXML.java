/*
 * Builds a cortex getSiteList request with nothing beyond the command.
 */
package com.ralneza.carwashconnector.xml;

public class GetSiteListOutgoingXML extends CortexProxyOutgoingXML{
	@Override
	protected String getCommandName() {
		return "getSiteList";
	}
}
