package com.alnolix.connectionservices.server.config.xml;

import java.util.Vector;

/**
 * The LoggingData class is a wrapper for the Vector of logging events and the Castor XML node that contains streams of the logging data.
 */
public final class LoggingData
{
	/**
	 * Event list.
	 */
	public Vector<EventData> eventList = new Vector<EventData>();
}
