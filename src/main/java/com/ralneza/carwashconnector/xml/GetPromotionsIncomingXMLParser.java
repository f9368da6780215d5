/*
 * Reads a getMobilePromotionList reply into a list of MobilePromotion objects in document order.
 * An error child under the root sets the message and stops. Otherwise success is set even when
 * there is no mobilePromotionList child, and the list is then left empty.
 */
package com.ralneza.carwashconnector.xml;

import java.util.ArrayList;

import org.w3c.dom.Node;
import com.ralneza.carwashconnector.database.MobilePromotion;

public class GetPromotionsIncomingXMLParser extends XMLParser
{
	private boolean success = false;
	String errorMsg = "";
	ArrayList<MobilePromotion> mobilePromotionList = new ArrayList<MobilePromotion>();
	
	public GetPromotionsIncomingXMLParser(String incomingXML) {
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
		
		success = true;
		
		Node promotionsListNode = findFirstChild(getRoot(),"mobilePromotionList");
		
		if (promotionsListNode != null) {
			
			// Only direct children named mobilePromotion are read; whitespace text and other nodes
			// between them fail the name check and are skipped.
			for(Node promoNode = promotionsListNode.getFirstChild(); promoNode != null; promoNode = promoNode.getNextSibling()) {
				
				if (promoNode.getNodeName().equals("mobilePromotion")) {
					
					MobilePromotion mPromotion = new MobilePromotion();
					// Each promotion keeps only its id, title and body; any other child elements
					// are not read.
					mPromotion.setId(findFirstChildValueInt(promoNode,"id", -1));
					mPromotion.setTitle(findFirstChildValueString(promoNode,"title", ""));
					mPromotion.setBody(findFirstChildValueString(promoNode,"body", ""));
					mobilePromotionList.add(mPromotion);
					
				}
				
			}
		}
	}
	public boolean isSuccess() {
		return success;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public ArrayList<MobilePromotion> getMobilePromotionList() {
		return mobilePromotionList;
	}
}
