package com.alnolix.connectionservices.server.config.xml;

/**
 * The EventData class is a wrapper for a single event log status attributes.
 */
public final class EventData
{
	/**
	 * Event name.
	 */
	public String name;

	/**
	 * Switch indicating whether the event is logged.
	 */
	public boolean enabled;
}
