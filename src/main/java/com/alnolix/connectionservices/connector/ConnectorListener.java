package com.alnolix.connectionservices.connector;

import java.util.EventListener;

/**
 * A ConnectorListener implements the interface to manage the ConnectorEvent notification.
 * The ConnectorListener includes several methods which indicate a stage of tree stages
 * of life cycle (activation, connection, closing) of connector.
 * @see Connector
 * @see ConnectorEvent
 * 
 */
public interface ConnectorListener extends EventListener {

	/**
	 * Receives a notification when connector starting its activation in case of "connector activating" events.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 * @see ConnectorEvent#CONNECTOR_ACTIVATING
	 */
	public void onConnectorStartedActivation(ConnectorEvent connectorEvent);

	/**
	 * Receives a notification when connector activated itself in case of "connector activated" events.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 * @see ConnectorEvent#CONNECTOR_ACTIVATED
	 */
	public void onConnectorActivated(ConnectorEvent connectorEvent);

	/**
	 * Receives a notification when connector starting its connection in case of "connector connecting" events.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 * @see ConnectorEvent#CONNECTOR_CONNECTING
	 */
	public void onConnectorStartedConnection(ConnectorEvent connectorEvent);

	/**
	 * Receives a notification when connector connected itself in case of "connector connected" events.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 * @see ConnectorEvent#CONNECTOR_CONNECTED
	 */
	public void onConnectorConnected(ConnectorEvent connectorEvent);

	/**
	 * Disconnector notification when connector disconnected in case of "connector disconnected" events.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 * @see ConnectorEvent#CONNECTOR_DISCONNECTED
	 */
	public void onConnectorDisconnected(ConnectorEvent connectorEvent);

	/**
	 * Receives a notification when connection is closed in case of "connector closed" events.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 * @see ConnectorEvent#CONNECTOR_CLOSED
	 */
	public void onConnectorClosed(ConnectorEvent connectorEvent);

	/**
	 * Receives a notification when an error occuring while connector's activation process
	 * in case of "error occured" events.
	 * @param connectorEvent
	 * the ConnectorEvent object
	 * @see ConnectorEvent#ERROR_OCCURED
	 */
	public void onErrorOccured(ConnectorEvent connectorEvent);
}
