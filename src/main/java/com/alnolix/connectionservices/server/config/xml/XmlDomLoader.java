/*
 * Parses an XML file into a DOM Document with a validating, namespace-aware parser and keeps it
 * for getDocument. The file-name constructor loads at once, while the no-argument constructor
 * leaves the document null until load runs. Each checked failure is rethrown as
 * XmlDocumentNotLoadedException naming the file.
 */
package com.alnolix.connectionservices.server.config.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The XmlDomLoader class provides methods to load DOM of XML document specified by file name.
 */
public class XmlDomLoader
{
	/**
	 * Constructor.
	 */
	public XmlDomLoader()
	{
	}

	/**
	 * Constructor.
	 */
	public XmlDomLoader(String fileName) throws XmlDocumentNotLoadedException
	{
		this.load(fileName);
	}

	/**
	 * Returns loaded DOM object.
	 */
	public Document getDocument()
	{
		// Null until a load succeeds.
		return document;
	}

	/**
	 * Loads specified XML file using DOM.
	 */
	protected void load(String fileName) throws XmlDocumentNotLoadedException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			factory.setValidating(true);
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Try-with-resources closes the stream whether or not parsing succeeds.
			try (InputStream is = new FileInputStream(new File(fileName))) {
				// Assigned only after a successful parse, so a failed load keeps any earlier
				// document.
				document = builder.parse(is);
			}
		}
		catch (FileNotFoundException e)
		{
			// This catch must stay before the IOException one, because FileNotFoundException is
			// its subclass and Java rejects an unreachable catch.
			throw new XmlDocumentNotLoadedException("File \"" + fileName + "\" not found");
		}
		catch (SAXException e)
		{
			throw new XmlDocumentNotLoadedException("Error occured during parsing file \"" + fileName + "\": " + e.getMessage());
		}
		catch (ParserConfigurationException e)
		{
			throw new XmlDocumentNotLoadedException("Error occured during parsing file \"" + fileName + "\": " + e.getMessage());
		}
		catch (IOException e)
		{
			throw new XmlDocumentNotLoadedException("I/O error occured during parsing file \"" + fileName + "\": " + e.getMessage());
		}
	}

	/**
	 * Reference to a loaded document object.
	 */
	private Document document;
}
