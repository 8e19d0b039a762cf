package com.alnolix.connectionservices.remote.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Event sent to client listeners. The codes are not in event order: connecting is 14, added after
 * 13.
 */
public interface RemoteServerEvent extends Remote {

	int EVENT_CONNECTORACTIVATING = 1;
    
	int EVENT_CONNECTORACTIVATED = 2;

	/**
	 * Value 14 was chosen so that the codes 1 to 13 keep their meaning, so existing codes must not
	 * be renumbered.
	 */
	int EVENT_CONNECTORCONNECTING = 14;

	int EVENT_CONNECTORCONNECTED = 3;

	int EVENT_CONNECTORDISCONNECTED = 4;

	int EVENT_CONNECTORCLOSED = 5;
    
	int EVENT_ERROROCCURED = 6;

	int EVENT_CONNECTORADDED = 7;

	int EVENT_CONNECTORUPDATED = 8;

	int EVENT_CONNECTORREMOVED = 9;

    int EVENT_CONFIGURATIONUPDATED = 10;

	int EVENT_APPLICATIONSTARTED = 11;

	int EVENT_APPLICATIONSTATUSUPDATED = 12;

	int EVENT_APPLICATIONCOMPLETED = 13;


	/**
	 * Get the event type, see EVENT_XXX constants for the available event types.
	 * 
	 * @return Event type
	 */
	int getId() throws RemoteException;

	
	/**
	 * Get connector, if it is an engine event, return null.
	 * 
	 * @return Connector
	 */
	RemoteConnector getConnector() throws RemoteException;

    
	/**
	 * Get connection, if it is not a connection or channel event,
	 * return null.
	 * 
	 * @return Connection
	 */
	RemoteConnection getConnection() throws RemoteException;

	
	/**
	 * Get application, if it is not a application event, return null
	 * 
	 * @return Application
	 */
	RemoteApplication getApplication() throws RemoteException;

	
	/**
	 * Get error message, if it is not a error event, return null
	 * 
	 * @return error message
	 */
	String getErrorMessage() throws RemoteException;
}
