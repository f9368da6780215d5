/*
 * Parses a checkCode reply into a Code object, a success flag and an error message, all filled
 * once in the constructor and then read through the getters. An unparsable document leaves success
 * false and the message empty. An error child under the root sets the message and stops, so the
 * Code keeps its defaults. Otherwise the code child's fields, its progress counter, each product
 * under permittedProducts and the first non-empty bonus message are copied into the Code.
 */
package com.ralneza.carwashconnector.xml;

import android.util.Log;

import org.w3c.dom.Node;

public class CheckCodeIncomingXMLParser extends XMLParser
{
	
	private boolean success = false;
	String errorMsg = "";

	private Code code = new Code();
	public CheckCodeIncomingXMLParser(String incomingXML) {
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
		
		// Success is set before the code element is looked for, so a reply with no code child
		// still counts as success and returns a Code with its defaults.
		success = true;
		

		Node codeNode = findFirstChild(getRoot(),"code");
		if (codeNode != null) {
			
			
			code.setCodeNumber(findFirstChildValueString(codeNode,"codeNumber",""));
			code.setStatus(findFirstChildValueString(codeNode,"status",""));
			code.setCodeTypeId(findFirstChildValueInt(codeNode,"codeTypeId",-1));
			code.setEmail(findFirstChildValueString(codeNode,"email",""));
			Log.d("incomingXML","code.getEmail() = " + code.getEmail());
			// A literal "null" text, in any letter case, is stored as an empty email.
			if (code.getEmail().equalsIgnoreCase("null")) code.setEmail("");
			
			Node progressNode = findFirstChild(codeNode,"progress");
			if (progressNode != null) {
				code.setUnit(findFirstChildValueString(progressNode,"unit",""));
				code.setRemaining(findFirstChildValueInt(progressNode,"remaining",-1));
			}
			
			//permittedProducts:
			Node permittedProductsNode = findFirstChild(codeNode,"permittedProducts");
			if (permittedProductsNode != null) {
				for(Node child = permittedProductsNode.getFirstChild();
						child != null; 
						child = child.getNextSibling()) {
					if (child.getNodeName().equals("product")) {
						Product p = new Product();
						p.setName(findFirstChildValueString(child,"name",""));
						p.setProductID(findFirstChildValueInt(child,"productID",-1));
						p.setQuantity(findFirstChildValueInt(child,"quantity",-1));
						p.setBalance(findFirstChildValueDouble(child,"balance",0.0));
						code.getPermittedProducts().add(p);
					}
				}
			}	
			
			//grab any bonuses:
			code.setBonusUserMessage("");
			Node activeBonusesNode = findFirstChild(codeNode,"activeBonuses");
			if (activeBonusesNode != null) {
				for(Node child = activeBonusesNode.getFirstChild();
						child != null;
						child = child.getNextSibling()) {
					if (child.getNodeName().equals("bonus")) {
						String userMessage = findFirstChildValueString(child,"userMessage","");
						if (!userMessage.isEmpty()) {
							code.setBonusUserMessage(userMessage);
							Log.d("XMLParser","bonusUserMessage = " + userMessage);
							// Returning here ends the constructor, so only the first bonus with a
							// non-empty userMessage is kept and later bonuses are not read.
							return;
						}
					}
				}
			}
		}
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
