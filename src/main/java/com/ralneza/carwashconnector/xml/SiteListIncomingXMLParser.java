/*
 * Reads a getSiteList reply into a list of Site objects. Sites are read only along the path from
 * the root to OK to siteList, so a reply without the OK child gives an empty list.
 */
package com.ralneza.carwashconnector.xml;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SiteListIncomingXMLParser extends XMLParser
{
	
	ArrayList<Site> sites = new ArrayList<Site>();
	
	public SiteListIncomingXMLParser(String incomingXML) {
		super(incomingXML);
		if (getDocument() == null || getRoot() == null) {
			return;
		}
		
		Node okNode = findFirstChild(getRoot(),"OK");
		if (okNode != null) {
			
			Node siteListNode = findFirstChild(okNode,"siteList");
			
			if (siteListNode != null) {
				NodeList children = siteListNode.getChildNodes();
				if (children != null) {
					
					for (int index = 0;index < children.getLength();index++) {
						
						//Process site elements here:
						if (children.item(index).getNodeName().equals("site")) {
							
							Site site = new Site();
							site.setNotes(findFirstChildValueString(children.item(index),"notes", "" ));
							
							Node addressNode = findFirstChild(children.item(index),"address");
							// A site without an address element is still added, with only its
							// notes read.
							if (addressNode != null) {
								
								site.setAddress1(findFirstChildValueString(addressNode,"address1", "" ));
								
								site.setLatitude(findFirstChildValueDouble(addressNode,"latitude", 0.0));
								site.setLongitude(findFirstChildValueDouble(addressNode,"longitude", 0.0));
							}
							
							sites.add(site);
							
						}
					}
				}
			}
		}
	}
	public ArrayList<Site> getSites() {
		return sites;
	}
	
}
