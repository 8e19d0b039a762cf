package com.alnolix.connectionservices.server.config.xml;

/**
 * The XmlDocumentNotLoadedException class represents error occured during loading of XML document.
 */
public class XmlDocumentNotLoadedException extends Exception
{
	/**
	 * Constructor.
	 */
	public XmlDocumentNotLoadedException()
	{
		super();
	}

	/**
	 * Constructor.
	 */
	public XmlDocumentNotLoadedException(String message)
	{
		// The message carries the file name and the cause text, since the original exception is
		// not chained.
		super(message);
	}
}
