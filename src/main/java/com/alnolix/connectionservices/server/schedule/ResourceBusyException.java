package com.alnolix.connectionservices.server.schedule;

/**
 * This exception is thrown when a connector cannot be utilised because it is
 * busy.
 */
public class ResourceBusyException extends Exception {

	/**
	 * Null when the exception was built from a message only.
	 */
	private CommResourceDescriptor resource;

	public ResourceBusyException(String message) {
		super(message);
	}

	public ResourceBusyException(CommResourceDescriptor resource) {
		// The message is built from the resource id, so the resource must be non-null here.
		this("Resource \"" + resource.getId() + "\" is busy");
		this.resource = resource;
	}

	public CommResourceDescriptor getResource() {
		return resource;
	}

}
