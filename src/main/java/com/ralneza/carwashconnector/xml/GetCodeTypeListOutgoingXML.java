/*
 * Builds a getCodeTypeList request that carries only the command name.
 */
package com.ralneza.carwashconnector.xml;

public class GetCodeTypeListOutgoingXML extends WebcodeProxyOutgoingXML {

	@Override
	protected String getCommandName() {
		return "getCodeTypeList";
	}

}
