package com.alnolix.connectionservices.server.schedule;

/**
 * This exception is thrown when a communication resource cannot be utilised
 * because it is unavailable.
 * 
 */
public class ResourceUnavailableException extends Exception {

	/**
	 * Null when the exception was built from a message only.
	 */
	private CommResourceDescriptor resource;

	public ResourceUnavailableException(String message) {
		super(message);
	}

	public ResourceUnavailableException(CommResourceDescriptor resource) {
		// The resource must be non-null, because its id is read to build the message.
		this("Resource \"" + resource.getId() + "\" is unavailable");
		this.resource = resource;
	}

	public CommResourceDescriptor getResource() {
		return resource;
	}

}
