package com.ralneza.carwashconnector.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MobileCloudIncomingXMLParser extends XMLParser{
	
	boolean success = false;
	String errorMsg = "";
	
	public MobileCloudIncomingXMLParser(String incomingXML) {
		super(incomingXML);
		
		// When the XML cannot be parsed, success stays false and errorMsg stays empty.
		if (getDocument() == null || getRoot() == null) {
			return;
		}
		
		NodeList childNodes = getRoot().getChildNodes();
		
		// The first success or error child decides the result; later ones are ignored. Nodes
		// that are not elements, such as whitespace text or comments, are skipped.
		for (int i = 0;i < childNodes.getLength();i++) {
			if (!(childNodes.item(i) instanceof Element)) {
				continue;
			}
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
