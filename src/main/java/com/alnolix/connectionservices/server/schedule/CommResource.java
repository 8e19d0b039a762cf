/*
 * Resource view a call schedule receives to match pending calls against it.
 */
package com.alnolix.connectionservices.server.schedule;

public interface CommResource {

	public String getName();

	public boolean belongsTo(String id);

	public boolean canCall(String address);

}
