package com.ralneza.carwashconnector.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MobileCloudIncomingXMLParser extends XMLParser{
	
	boolean success = false;
	String errorMsg = "";
	
	public MobileCloudIncomingXMLParser(String incomingXML) {
		super(incomingXML);
		
		// getRoot() is not null-checked here, so unparseable XML throws. Each child is cast to
		// Element, so the root must contain only elements.
		NodeList childNodes = getRoot().getChildNodes();
		
		// The first success or error child decides the result; later ones are ignored.
		for (int i = 0;i < childNodes.getLength();i++) {
			Element childElement = (Element)childNodes.item(i);
			if (childElement.getTagName().equals("success")) {
				success = true;
				errorMsg = "";
				break;
			} else if (childElement.getTagName().equals("error")) {
				success = false;
				errorMsg = getInnerText(childElement);
				break;
			}
		}
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
	public boolean isSuccess() {
		return success;
	}
}
