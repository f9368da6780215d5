/*
 * Builds an updatePermittedProducts request. Email and password go under the root, and webcode
 * holds the code number and a permittedProducts element with one product. Numbers are written with
 * Java string conversion, so a value of 5 appears as "5.0".
 */
package com.ralneza.carwashconnector.xml;

import org.w3c.dom.Element;

public class UpdatePermittedProductsOutgoingXML extends WebcodeProxyOutgoingXML
{

	public UpdatePermittedProductsOutgoingXML(String email, String password, String codeNumber,int productId,int quantity,double value) {
		
		addChild(root,"email",email);
		addChild(root,"password",password);
		addChild(webcode,"codeNumber",codeNumber);
		Element permittedProducts = addChild(webcode,"permittedProducts");
		
		Element product = addChild(permittedProducts,"product");
		addChild(product,"productID",""+productId);
		addChild(product,"quantity",""+quantity);
		addChild(product,"value",""+value);
		
	}

	@Override
	protected String getCommandName() {
		return "updatePermittedProducts";
	}
}
