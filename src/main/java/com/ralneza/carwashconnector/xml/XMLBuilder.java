/*
 * Builds an outgoing XML message in memory. The constructor makes an empty DOM document, addRoot
 * attaches its one root element, and addChild nests elements under a parent, with optional text.
 * toString serializes the whole tree as XML text.
 */
package com.ralneza.carwashconnector.xml;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds an outgoing XML message as a DOM document; toString gives the document as XML text.
 */
public class XMLBuilder {

	private Document document = null;

	public XMLBuilder() {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// Configuration errors are rethrown unchecked, so callers need no checked exception
			// handling.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Call this once: a DOM document holds a single document element, and appending a second one
	 * throws a DOMException.
	 */
	public Element addRoot(String name) {
		Element root = document.createElement(name);
		document.appendChild(root);
		return root;
	}

	public Element addChild(Element parent, String name) {
		Element child = document.createElement(name);
		parent.appendChild(child);
		return child;
	}

	public Element addChild(Element parent, String name, String value) {
		Element child = addChild(parent, name);
		// setTextContent removes any children of the element and puts in one text node, or none
		// when the value is empty or null.
		child.setTextContent(value);
		return child;
	}

	@Override
	public String toString() {
		try {
			StringWriter writer = new StringWriter();
			// A transformer made without a stylesheet copies the tree unchanged.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}
}
