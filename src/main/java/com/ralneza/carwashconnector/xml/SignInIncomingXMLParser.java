/*
 * Adds the card number from a signIn reply to the mobile cloud success check, reading it only when
 * the base parser reported success.
 */
package com.ralneza.carwashconnector.xml;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SignInIncomingXMLParser extends MobileCloudIncomingXMLParser
{
	
	String cardNumber = "";
	
	public SignInIncomingXMLParser(String incomingXML) {
		super(incomingXML);
		
		if (isSuccess()) {
			NodeList cardNumberNodeList = getDocument().getElementsByTagName("cardNumber");
			if (cardNumberNodeList != null && cardNumberNodeList.getLength() > 0) {
				
				// When several cardNumber elements exist anywhere in the document, the last one in
				// document order is used.
				Element cardNumberElement = (Element)cardNumberNodeList.item(cardNumberNodeList.getLength()-1);
				if (cardNumberElement != null) {
					Log.d("SignIn","cardNumberElement = " + getInnerText(cardNumberElement));
					cardNumber = getInnerText(cardNumberElement);
				}
			}
		}
	}

	public String getCardNumber() {
		return cardNumber;
	}
}
