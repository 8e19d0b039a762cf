/*
 * Replacement for the maker's service container library com.alnolix.service (not served).
 */
package com.alnolix.service;

/**
 * Thrown when a service cannot be initialised; the message names the service and the cause.
 */
public class InitialiseException extends Exception
{
	public InitialiseException(String serviceName, String message)
	{
		super(serviceName + ": " + message);
	}
}
