/*
 * Parses a reply string into a DOM document once, in the constructor, then offers lookups among a
 * node's direct children. The string, int and double helpers all go through findFirstChild and
 * give the caller's default when the child is missing; the numeric helpers also give it when the
 * text does not parse.
 */
package com.ralneza.carwashconnector.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses an incoming XML reply; when the text does not parse, getDocument and getRoot are null.
 */
public class XMLParser {

	private Document document = null;
	private Element root = null;

	public XMLParser(String incomingXML) {
		try {
			// Any failure, including a null input string, leaves both fields null, so callers must
			// check getRoot before walking the tree.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(incomingXML)));
			root = document.getDocumentElement();
		} catch (Exception e) {
			document = null;
			root = null;
		}
	}

	public Document getDocument() {
		return document;
	}

	public Element getRoot() {
		return root;
	}

	/**
	 * The first direct child of parent with the given name, or null.
	 */
	public Node findFirstChild(Node parent, String name) {
		// Only direct children are compared by node name. Deeper descendants are not searched, and
		// text nodes carry the name #text.
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	public String findFirstChildValueString(Node parent, String name, String defaultValue) {
		Node child = findFirstChild(parent, name);
		if (child == null) {
			return defaultValue;
		}
		// getTextContent joins all descendant text, so a child with nested elements returns their
		// text run together.
		return getInnerText(child);
	}

	public int findFirstChildValueInt(Node parent, String name, int defaultValue) {
		try {
			// The default is passed as text so that a missing child parses back to it. trim allows
			// spaces around the number: " 42 " gives 42, while "abc" gives the default.
			return Integer.parseInt(findFirstChildValueString(parent, name, "" + defaultValue).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public double findFirstChildValueDouble(Node parent, String name, double defaultValue) {
		try {
			// Same rule as the int helper, so "3.5" gives 3.5 and a missing or unparsable child
			// gives the default.
			return Double.parseDouble(findFirstChildValueString(parent, name, "" + defaultValue).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getInnerText(Node node) {
		return node.getTextContent();
	}
}
