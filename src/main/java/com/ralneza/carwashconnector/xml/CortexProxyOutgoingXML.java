/*
 * Base for cortex requests: a mobile root with a cortex child naming the subclass's command, which
 * is read during construction, before any subclass fields are set.
 */
package com.ralneza.carwashconnector.xml;

import org.w3c.dom.Element;

public abstract class CortexProxyOutgoingXML extends XMLBuilder {
	
	protected Element root = null;
	protected Element cortex = null;
	public CortexProxyOutgoingXML() {
		this.root = addRoot("mobile");
		this.cortex = addChild(root,"cortex","");
		addChild(cortex,"command",getCommandName());
	}
	protected abstract String getCommandName();
}
