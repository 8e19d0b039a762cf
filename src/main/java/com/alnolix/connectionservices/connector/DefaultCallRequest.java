/*
 * Holds a destination string fixed at construction, with no setter; a null destination is kept as
 * given.
 */
package com.alnolix.connectionservices.connector;

public class DefaultCallRequest implements CallRequest {
	
	private String destination;
	
	public DefaultCallRequest(String destination) {
		this.destination = destination;
	}
	
	public String getDestination() {
		return destination;
	}
	
}
