/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

/**
 * Failure of a communication link.
 */
public class CommException extends Exception
{
	public CommException(String message)
	{
		super(message);
	}

	public CommException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
