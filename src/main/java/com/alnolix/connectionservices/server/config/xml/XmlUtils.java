package com.alnolix.connectionservices.server.config.xml;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Constants and operations used for manipulation with XML objects.
 */
public class XmlUtils
{

	// Constants

	/** The namespace prefix for XML schema elements. */
	public static final String SCHEMA_PREFIX = "xs";

	// Operations

	/**
	 * Returns global name of tag or attribute with name spacing.
	 */
	public static String toGlobalName(String nameSpace, String name)
	{
		StringBuffer sBuf = new StringBuffer(nameSpace);
		sBuf.append(":");
		sBuf.append(name);

		return sBuf.toString();
	}

	/**
	 * Returns global name of XML schema tag or attribute.
	 */
	public static String toGlobalName(String name)
	{
		StringBuffer sBuf = new StringBuffer(XmlUtils.SCHEMA_PREFIX);
		sBuf.append(":");
		sBuf.append(name);

		return sBuf.toString();
	}

	/**
	 * Returns value of specific attribute of a node.
	 */
	public static String getAttributeValue(Node node, String name)
	{
		if (node.hasAttributes()) {
			NamedNodeMap nodeMap = node.getAttributes();
			int length = nodeMap.getLength();
			for (int i = 0; i < length; i++) {
				Node attribute = nodeMap.item(i);
				if (attribute != null) {
					String nodeName = attribute.getNodeName();
					// Attribute names are compared as written, prefix included, so "xs:name" does
					// not match "name".
					if ((nodeName != null) && (nodeName.equals(name))) {
						return attribute.getNodeValue();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns name of an element described by a node.
	 */
	public static String getElementName(Node node)
	{
		return getAttributeValue(node, "name");
	}

	public static String getElementType(Node node)
	{
		return getAttributeValue(node, "type");
	}

	/**
	 * Recursively looks for the descendant nodes of specific tag name,
	 * optionally having a specific 'name' attribute.
	 */
	public static Vector<Node> getChildNodesByName(Node node, String tagName, String name)
	{
		Vector<Node> nodes = new Vector<Node>();

		NodeList nodeList = node.getChildNodes();
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			node = nodeList.item(i);

			// Check node name
			String nodeName = node.getNodeName();
			// Does the node have specified tag?
			if ((nodeName != null) && (nodeName.equals(tagName))) {
				// Yes, it has
				String value = getElementName(node);
				// Does it have specified 'name' attribute?
				if ((name == null) || ((value != null) && (value.equals(name)))) {
					nodes.add(node);
				}
			} else {
				// Non-matching nodes, text nodes included, are searched recursively, so the result
				// lists matches in document order at any depth.
				Vector<Node> childNodes = getChildNodesByName(node, tagName, name);
				nodes.addAll(childNodes);
			}
		}
		return nodes;
	}

	public static Vector<Node> getChildNodesByTagName(Node node, String tagName)
	{
		return getChildNodesByName(node, tagName, null);
	}

	/**
	 * Returns the schema locations given by the <xs:include> elements of specified document.
	 */
	public static String[] getIncludedSchemaLocations(Document document)
	{
		// Root node
		Element element = document.getDocumentElement();
		// Retrieve all nodes of <include> tag
		Vector<Node> nodes = getChildNodesByTagName(element, "xs:include");
		// Create array of schema locations
		int size = nodes.size();
		// Includes without a schemaLocation attribute yield null entries; the tag must use the
		// "xs" prefix literally.
		String schemaLocations[] = new String[size];
		for (int i = 0; i < size; i++) {
			schemaLocations[i] = getAttributeValue(nodes.get(i), "schemaLocation");
		}

		return schemaLocations;
	}
}
