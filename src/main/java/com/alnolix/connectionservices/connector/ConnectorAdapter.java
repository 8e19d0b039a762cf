package com.alnolix.connectionservices.connector;

/**
 * This abstract class is the default implementation of the ConnectorListener interface.
 * 
 */
public abstract class ConnectorAdapter implements ConnectorListener {

	/**
	 * The "connecting to activate" event.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 */
	public void onConnectorStartedActivation(ConnectorEvent connectorEvent) {
	}

	/**
	 * The "connector activated" event.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 */
	public void onConnectorActivated(ConnectorEvent connectorEvent) {
	}

	/**
	 * The "connecting to connection" event.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 */
	public void onConnectorStartedConnection(ConnectorEvent connectorEvent) {
	}

	/**
	 * The "connector connected" event.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 */
	public void onConnectorConnected(ConnectorEvent connectorEvent) {
	}

	/**
	 * The "connector disconnected" event.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 */
	public void onConnectorDisconnected(ConnectorEvent connectorEvent) {
	}

	/**
	 * The "connector closed" event.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 */
	public void onConnectorClosed(ConnectorEvent connectorEvent) {
	}

	/**
	 * The "error occured" event.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 */
	public void onErrorOccured(ConnectorEvent connectorEvent) {
	}
}
