/*
 * Reads every codeType element in a code type list reply into a CodeType, keeping document order,
 * and offers a lookup from type id to name. For each type, the name, friendlyName, codeTypeId and
 * allowedProducts children are read and other children are ignored. An unparsable document leaves
 * the list empty.
 */
package com.ralneza.carwashconnector.xml;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CodeTypeListIncomingXMLParser extends XMLParser
{
	
	ArrayList<CodeType> codeTypes = new ArrayList<CodeType>();
	
	public CodeTypeListIncomingXMLParser(String incomingXML) {
		super(incomingXML);
	
		if (getDocument() == null || getRoot() == null) {
			return;
		}
		
		// getElementsByTagName searches the whole document at any depth, not only the root's
		// direct children.
		NodeList codeTypeList = getDocument().getElementsByTagName("codeType");
		
		if (codeTypeList != null) {
			for (int index = 0;index < codeTypeList.getLength();index++) {
				
				CodeType codeType = new CodeType();
				NodeList children = ((Element)codeTypeList.item(index)).getChildNodes();
				
				if (children != null) {
					for (int childIndex = 0;childIndex < children.getLength();childIndex++) {
						
						// Nodes that are not elements, such as whitespace text or comments
						// between tags, are skipped.
						if (!(children.item(childIndex) instanceof Element)) {
							continue;
						}
						Element child = (Element)children.item(childIndex);
						
						if (child.getTagName().equals("name")) {
							codeType.setName(getInnerText(child));
						} else if (child.getTagName().equals("friendlyName")) {
							codeType.setFriendlyName(getInnerText(child));
						} else if (child.getTagName().equals("codeTypeId")) {
							// A non-numeric codeTypeId makes Integer.parseInt throw
							// NumberFormatException out of the constructor.
							codeType.setCodeTypeId(Integer.parseInt(getInnerText(child)));
						}
						else if (child.getTagName().equals("allowedProducts")) {
							
							int productIndex = 0;
							
							for(Node productNode = child.getFirstChild();productNode != null; productNode = productNode.getNextSibling()) {
								
								if (productNode.getNodeName().equals("product")) {
									
									AllowedProduct allowedProduct = new AllowedProduct();
									allowedProduct.setName(findFirstChildValueString(productNode,"name",""));
									// The product id is read from a child named code, not from
									// productID.
									allowedProduct.setProductID(findFirstChildValueInt(productNode,"code",-1));
									// The third argument is built from productIndex, which counts
									// only product elements, so for the second product it is "P F
									// N 1".
									allowedProduct.setFriendlyName(findFirstChildValueString(productNode,"friendlyName","P F N " + productIndex));
									codeType.getAllowedProducts().add(allowedProduct);
									productIndex++;
								}
							}
						
						}
						
					}
				}
				codeTypes.add(codeType);
			}
		}
	}
	public ArrayList<CodeType> getCodeTypes() {
		return codeTypes;
	}
	
	/**
	 * A linear scan returns the first matching type's name, or an empty string when no type has
	 * that id.
	 */
	public String getNameById(int codeTypeId) {
		
		for(CodeType codeType : codeTypes) {
			if (codeType.getCodeTypeId() == codeTypeId) {
				return codeType.getName();
			}
		}
		
		return "";
	}
}
