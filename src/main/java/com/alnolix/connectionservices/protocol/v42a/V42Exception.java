package com.alnolix.connectionservices.protocol.v42a;

import java.io.IOException;

/**
 * Exceptions of this type indicate that some error occurs in this program
 * during communication via V42 communication protocol.
 */
public class V42Exception extends IOException
{
	/**
	 * Message of this Exception that will appear if a message
	 * is not specified explicitly.
	 */
	private final static String DEFAULT_MESSAGE = "Error during decoding V42 frame";

	/**
	 * Creates a connection exception without a detail message.
	 */
	public V42Exception()
	{
		// Without an explicit message, the exception still carries the default text about decoding
		// a V42 frame.
		this(DEFAULT_MESSAGE);
	}// End of constructor

	/**
	 * Creates a connection exception with a specified detail message.
	 * 
	 * @param message
	 *            the detail message.
	 */
	public V42Exception(String message)
	{
		super(message);
	}// End of constructor
}// End of class
