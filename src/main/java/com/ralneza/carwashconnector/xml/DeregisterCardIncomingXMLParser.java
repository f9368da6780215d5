/*
 * Reads a deregisterCard reply. An error child under the root sets the message, any other parsed
 * reply sets success, and an unparsable reply leaves both at their defaults. Nothing here fills
 * the Code, so getCode returns a default Code unless setCode has replaced it.
 */
package com.ralneza.carwashconnector.xml;

import android.util.Log;

import org.w3c.dom.Node;

public class DeregisterCardIncomingXMLParser extends XMLParser
{
	private boolean success = false;
	String errorMsg = "";
	private Code code = new Code();
	
	public DeregisterCardIncomingXMLParser(String incomingXML) {
		super(incomingXML);
		
		Log.d("XMLParser","incomingXML = " + incomingXML);
		
		if (getDocument() == null || getRoot() == null) {
			return;
		}
		
		//Look for error:
		Node errorNode = findFirstChild(getRoot(),"error");
		if (errorNode != null) {
			errorMsg = getInnerText(errorNode);
			return;
		}
		
		success = true;
		
	}
	public Code getCode() {
		return code;
	}
	public void setCode(Code code) {
		this.code = code;
	}
	public boolean isSuccess() {
		return success;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
}
