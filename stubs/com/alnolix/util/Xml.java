/*
 * Replacement for the maker's com.alnolix.util library (not served): only the members
 * that Connection Services calls.
 */
package com.alnolix.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers.
 */
public final class Xml
{
	private Xml()
	{
	}

	/**
	 * Parses an XML document from the stream and closes it.
	 */
	public static Document parseXml(InputStream is) throws Exception
	{
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Returns the first child element of the element, or null.
	 */
	public static Element findFirstChildElement(Element element)
	{
		return nextElement(element.getFirstChild());
	}

	/**
	 * Returns the next sibling element of the element, or null.
	 */
	public static Element findNextSiblingElement(Element element)
	{
		return nextElement(element.getNextSibling());
	}

	/**
	 * Returns the value of the attribute, or null when the element has no such attribute.
	 */
	public static String readAttribute(Element element, String name)
	{
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static Element nextElement(Node node)
	{
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}
}
