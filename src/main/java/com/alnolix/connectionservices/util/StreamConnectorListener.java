package com.alnolix.connectionservices.util;

import java.util.EventListener;

/**
 * This interface is composite to represent methods of listener to receive
 * notifications about {@link StreamConnector} events.
 */

public interface StreamConnectorListener extends EventListener
{
	/**
	 * Sent when a read returns no data and the timeout has not yet expired.
	 */
	void onTransmissionIdled(StreamConnectorEvent event);

	void onDataTransmitted(StreamConnectorEvent event);

	void onTransmissionCompleted(StreamConnectorEvent event);

	/**
	 * Sent when the transfer loop stops on an exception; getException() holds its cause.
	 */
	void onTransmissionFailed(StreamConnectorEvent event);
}
