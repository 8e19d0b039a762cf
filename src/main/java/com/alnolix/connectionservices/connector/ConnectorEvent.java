package com.alnolix.connectionservices.connector;

import java.util.EventObject;

/**
 * The ConnectorEvent represents events which can occur in connector by itself when connector is in activities for activation and connection.
 * @see Connector
 * 
 */
public class ConnectorEvent extends EventObject {
	/**
	 * The "connecting to activate" event.
	 */
	public static final int CONNECTOR_ACTIVATING = 1;

	/**
	 * The "connector activated" event.
	 */
	public static final int CONNECTOR_ACTIVATED = 2;

	/**
	 * The "connector connectd" event.
	 */
	public static final int CONNECTOR_CONNECTED = 3;

	/**
	 * The "connector disconnected" event.
	 */
	public static final int CONNECTOR_DISCONNECTED = 4;

	/**
	 * The "connector closed" event.
	 */
	public static final int CONNECTOR_CLOSED = 5;

	/**
	 * The "error occured" event.
	 */
	public static final int ERROR_OCCURED = 6;

	/**
	 * The "connecting to connect" event.
	 */
	public static final int CONNECTOR_CONNECTING = 7;


	/**
	 * Constructs a ConnectorEvent object for connector.
	 * @param connector
	 * the connector itself
	 */
	public ConnectorEvent(Connector connector) {
		// The cast picks the String overload rather than the one taking a CallRequest.
		this(connector, (String) null);
	}

	/**
	 * Constructs a ConnectorEvent object for connector.
	 * @param connector
	 * the connector itself
	 * @param message
	 * the error message if event is error event
	 */
	public ConnectorEvent(Connector connector, String message) {
		this(connector, null, message);
	}

	/**
	 * Constructs a ConnectorEvent object for connector.
	 * @param connector
	 * the connector itself
	 * @param callRequest
	 * initiated call request or null
	 */
	public ConnectorEvent(Connector connector, CallRequest callRequest, String message) {
		super(connector);
		this.connector = connector;
		// callRequest may be null; getCallRequest() then returns null.
		this.callRequest = callRequest;
		this.message = message;
	}

	/**
	 * Constructs a ConnectorEvent object for connection of connector.
	 * @param connection
	 * connection of connector
	 */
	public ConnectorEvent(Connection connection) {
		// A connection-based event takes its source and call request from the connection and has
		// no message.
		super(connection.getConnector());
		connector = connection.getConnector();
        callRequest = connection.getCallRequest();
        this.connection = connection;
	}

	/**
	 * Gets the connector object in which an event has occured
	 * @return the connector object in which an event has occured
	 */
	public Connector getConnector() {
		return connector;
	}

	/**
	 * Gets initiated call request or null
	 * @return initiated call request or null
	 */
    public CallRequest getCallRequest() {
        return callRequest;
    }

	/**
	 * Gets the connection object which generated a ConnectorEvent object
	 * @return the connection object which generated a ConnectorEvent object
	 */
    public Connection getConnection() {
        return connection;
    }

	/**
	 * Gets the error message if event is error event
	 * @return the error message if event is error event
	 */
	public String getErrorMessage() {
		return message;
	}

	/**
	 * Refers to a connector object
	 */
	private Connector connector;
	private CallRequest callRequest;
	private Connection connection;

	/**
	 * Stores an error message if event is error event
	 */
	private String message;

}
