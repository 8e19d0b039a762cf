/*
 * Declares a call request that offers just a destination string.
 */
package com.alnolix.connectionservices.connector;

public interface CallRequest {

	public String getDestination();
}
