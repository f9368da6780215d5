/*
 * Base for mobile cloud requests: a mobile root holding a command element, followed by a
 * parameters element that addParameter appends to in call order.
 */
package com.ralneza.carwashconnector.xml;

import org.w3c.dom.Element;

public abstract class MobileCloudOutgoingXML extends XMLBuilder {
	
	private Element parameterElement = null;
	
	public MobileCloudOutgoingXML() {
		super();
		Element root = addRoot("mobile");
		addChild(root,"command",getCommandName());
		parameterElement = addChild(root,"parameters");
	}
	public void addParameter(String name, String value) {
		if (parameterElement != null) {
			addChild(parameterElement,name,value);
		}
	}
	protected abstract String getCommandName();
}
