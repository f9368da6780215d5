/*
 * Parses the server's reply to a verify-code request entirely in the constructor, filling a
 * success flag, an error message and lists of active bonuses and code history records. If the root
 * has an error element, its text becomes the message and success stays false. Otherwise success is
 * set, and the code element, if present, is walked for bonus and record children in document
 * order. The getters only read what the constructor built.
 */
package com.ralneza.carwashconnector.xml;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Node;

public class VerifyCodeIncomingXMLParser extends XMLParser {
	/**
	 * Also stays false, with an empty errorMsg, when the document or root did not load.
	 */
	private boolean success = false;
	
	String errorMsg = "";
	
	/**
	 * A successful reply with no code element leaves both lists empty rather than null.
	 */
	ArrayList<CodeHistoryRecord> codeHistory = new ArrayList<CodeHistoryRecord>();
	ArrayList<Bonus> activeBonuses = new ArrayList<Bonus>();
	
	public VerifyCodeIncomingXMLParser(String incomingXML) {
		super(incomingXML);
		
		Log.d("XMLParser", "incomingXML = " + incomingXML);

		if((getDocument() != null) && (getRoot() != null)) {
			
			Node node = findFirstChild(getRoot(), XMLTags.ERROR);
			
			if(node != null) {
				errorMsg = getInnerText(node);
			}
			else { 				
				success = true;
				
				Node codeNode = findFirstChild(getRoot(), XMLTags.CODE);
				if (codeNode != null) {					
					
					Node activeBonusListNode = findFirstChild(codeNode, XMLTags.ACTIVE_BONUSES);
					if (activeBonusListNode != null) {
						// The name check skips whitespace text nodes and any children with other
						// names.
						for (Node readNode = activeBonusListNode.getFirstChild(); readNode != null; readNode = readNode.getNextSibling()) {
							// If we have found a bonus, extract and add to list
							if (readNode.getNodeName().equals(XMLTags.BONUS)) {
								Bonus activeBonus = new Bonus();
								
								// -1 and empty strings are the fallbacks passed for absent id and
								// text children.
								activeBonus.setId(findFirstChildValueInt(readNode, XMLTags.ID, -1));
								activeBonus.setDescription(findFirstChildValueString(readNode, XMLTags.DESCRIPTION, ""));
								activeBonus.setUserMessage(findFirstChildValueString(readNode, XMLTags.USER_MESSAGE, ""));
								
								activeBonuses.add(activeBonus);
							}
						}
					}
					
					Node codeHistoryNode = findFirstChild(codeNode, XMLTags.CODE_HISTORY);
					if (codeHistoryNode != null) {						
						for (Node readNode = codeHistoryNode.getFirstChild(); readNode != null; readNode = readNode.getNextSibling()) {
							// If we have found a record, extract and add to list
							if (readNode.getNodeName().equals(XMLTags.RECORD)) {
								CodeHistoryRecord record = new CodeHistoryRecord();
								
								record.setAction(findFirstChildValueString(readNode, XMLTags.ACTION, ""));
								record.setActionDescription(findFirstChildValueString(readNode, XMLTags.ACTION_DESCRIPTION, ""));
								
								Node siteNode = findFirstChild(readNode, XMLTags.SITE);
								if (siteNode != null) {
									record.setSiteDescription(findFirstChildValueString(siteNode, XMLTags.DESCRIPTION, ""));
									record.setSiteId(findFirstChildValueInt(siteNode, XMLTags.ID, -1));
								}
								
								Node dateNode = findFirstChild(readNode, XMLTags.DATE);
								// getDateFromNode may return null, which is then stored as the
								// record's date.
								if (dateNode != null)
									record.setDate(getDateFromNode(dateNode));
								
								Node peakInfoNode = findFirstChild(readNode, XMLTags.PEAK_INFO);
								// The peak type is set only when peakInfo exists. The offPeak
								// check runs first, so if both tags are present the record is
								// marked OFF_PEAK.
								if (peakInfoNode != null) {
									record.setPeakDescription(findFirstChildValueString(peakInfoNode, XMLTags.DESCRIPTION, ""));
									
									if (findFirstChild(peakInfoNode, XMLTags.OFF_PEAK) != null)
										record.setPeakType(CodeHistoryRecord.OFF_PEAK);
									else if (findFirstChild(peakInfoNode, XMLTags.ON_PEAK) != null)
										record.setPeakType(CodeHistoryRecord.ON_PEAK);
									else
										record.setPeakType(CodeHistoryRecord.UNDEFINED_PEAK);
								}
								
								codeHistory.add(record);
							}
						}
					}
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
	
	/**
	 * Returns the field itself, not a copy, so changes made by the caller persist in the parser.
	 */
	public ArrayList<CodeHistoryRecord> getCodeHistory() {
		return codeHistory;
	}

	public ArrayList<Bonus> getActiveBonuses() {
		return activeBonuses;
	}

	/**
	 * Builds a Date in the default time zone from six numeric children, or returns null if any is
	 * missing or out of range. The XML month is one-based: month 3 becomes 2, which is Calendar's
	 * March.
	 */
	private Date getDateFromNode(Node node) {
		Calendar cal = Calendar.getInstance();
		
		int year = findFirstChildValueInt(node, XMLTags.YEAR, -1);
		int month = findFirstChildValueInt(node, XMLTags.MONTH, -1) - 1; // Calendar has from 0 - 11 so minus 1
		int day = findFirstChildValueInt(node, XMLTags.DAY, -1);
		int hour = findFirstChildValueInt(node, XMLTags.HOUR, -1);
		int minute = findFirstChildValueInt(node, XMLTags.MINUTE, -1);
		int second = findFirstChildValueInt(node, XMLTags.SECOND, -1);
		
		// A missing month reads as -1 and then -2, so it fails here; fields not set below, such as
		// milliseconds, keep the current time's values.
		if ((year > 0) && (month >= 0) && (day >= 0) && (hour >= 0) && (minute >= 0) && (second >= 0)) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, second);
			
			return cal.getTime();
		}
		else
			return null;
	}
	
}
