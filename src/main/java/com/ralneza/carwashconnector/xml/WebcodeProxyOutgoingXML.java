/*
 * Base for request builders: creates the mobile root, a webcode element holding the subclass's
 * command name, and a timestamp element.
 */
package com.ralneza.carwashconnector.xml;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

public abstract class WebcodeProxyOutgoingXML extends XMLBuilder {
	protected Element root = null;
	protected Element webcode = null;
	
	public WebcodeProxyOutgoingXML() { 
		super();

		root = addRoot(XMLTags.MOBILE_ROOT);
		webcode = addChild(root, XMLTags.WEBCODE, "");
		// getCommandName runs during base construction, before subclass fields are initialised, so
		// it must not depend on them.
		addChild(webcode, XMLTags.COMMAND, getCommandName());
		
		Date curDate = new Date();
    	SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'GMT'Z");
    	addChild(root, XMLTags.FORMATTED_DATE, simpleDate.format(curDate));
	}
	
	protected abstract String getCommandName();
}
