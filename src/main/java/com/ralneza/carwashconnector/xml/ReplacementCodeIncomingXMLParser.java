/*
 * Reads a getReplacementCode reply. An error child under the root sets the message and stops;
 * otherwise success is set and the root's code child is read as text. Success does not depend on a
 * code element being present, and an unparsable document leaves all three fields at their
 * defaults.
 */
package com.ralneza.carwashconnector.xml;

import android.util.Log;

import org.w3c.dom.Node;

public class ReplacementCodeIncomingXMLParser extends XMLParser
{
	boolean success = false;
	String errorMsg = "";
	String code = "";
	
	public ReplacementCodeIncomingXMLParser(String incomingXML) {
		super(incomingXML);
		
		if (getDocument() == null || getRoot() == null) {
			return;
		}
		
		//Look for error:
		Node errorNode = findFirstChild(getRoot(),"error");
		if (errorNode != null) {
			errorMsg = getInnerText(errorNode);
			return;
		}
		
		//success:
		success = true;
		
		//Look for code:
		code = findFirstChildValueString(getRoot(),"code","");
		Log.d("ProfileFragment","Replacement code= " + code);
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public boolean isSuccess() {
		return success;
	}
	public String getCode() {
		return code;
	}
	

}
