package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.remote.client.RemoteServerListener;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Remote entry point for managing connector types, connectors, groups and engine lifecycle. All
 * calls can fail with RemoteException in transit.
 */
public interface RemoteConnectorManager extends Remote {

	// Connector types
	/**
	 * Get type information for all connectors
	 * 
	 * @return Table listing all the connector types, keyed by type name
	 */
	Hashtable<String, RemoteTypeDescriptor> getConnectorTypes() throws RemoteException;

    
	/**
	 * Get application type information for all applications
	 *
	 * @return Table listing all the application types installed on the engine
	 */
	Hashtable getApplicationTypes() throws RemoteException;


    /**
     * Get type information for all protocols
     * 
     * @return Table listing all the protocol types installed on the engine
     */
    Hashtable getProtocolTypes() throws RemoteException;

    
    /**
     * Get all protocol modes
     * 
     * @return Table listing all the protocol modes installed on the engine
     */
    String[] getProtocolModes() throws RemoteException;

    
	/**
	 * Get all connectors
	 * 
	 * @return Table listing all the connectors installed on the engine
	 */
	Hashtable getConnectors() throws RemoteException;
	

	// Connector group manager
	/**
	 * Get connector group manager
	 * 
	 * @return Connector group manager
	 */
	RemoteConnectorGroupManager getConnectorGroupManager() throws RemoteException;


	/**
	 * Property helpers for the manager itself, as opposed to RemoteConnector#getPropertyHelpers
	 * for one connector.
	 */
	public Hashtable getPropertyHelpers() throws RemoteException;


	/**
	 * Get all the bundle properties
	 * 
	 * @return All the bundle properties
	 */
	Properties getProperties() throws RemoteException;


	/**
	 * Set all bundle properties.
	 * 
	 * @param properties The bundle properties
	 */
	void setProperties(Properties properties) throws RemoteException;

	
	/**
	 * Apply specified configuration for specified connector and
	 * reinitialize the engine.
	 * 
	 * @param name the connector name
	 * @param async asynchronous or synchronous mode
	 * @see #reinitialize()
	 */
	void reinitialize(String name, boolean async) throws RemoteException;


	/**
	 * Reinitialize execution engine.
	 * 
	 * @see #reinitialize(String name, boolean async)
	 */
	void reinitialize() throws RemoteException;

	
	/**
	 * Dynamically configure all loggers for all loaded bundles/classes 
	 * 
	 * @param configuration The logging configuration 
	 */
	void configureLogging(String configuration) throws RemoteException;


	/**
	 * Activate a connector
	 * 
	 * @param name The name of the connector to be activated
	 */
	void activateConnector(String name) throws RemoteException;


	/**
	 * Activate all the inactive connectors
	 */
	void activateAllConnectors() throws RemoteException;


	/**
	 * Deactivate a connector
	 * 
	 * @param name The name of the connector to be deactivated
	 */
	void deactivateConnector(String name) throws RemoteException;


	/**
	 * Deactivate all the active connectors
	 */
	void deactivateAllConnectors() throws RemoteException;


	/**
	 * Connect the connector having the specified name to the destination. 
	 * 
	 * @param name The name of the connector
	 * @param destination The destination host:port or the serial device name
	 */
	void connectConnector(String name, String destination) throws RemoteException;


	/**
	 * Reset the connector having the specified name.
	 * 
	 * @param name The name of the connector
	 */
	void resetConnector(String name) throws RemoteException;


    /**
     * Create a new connector
     * 
     * @param connector The remote connector to be added
     */
    void addConnector(RemoteConnector connector) throws RemoteException;

    
	/**
	 * Update a connector
	 * 
	 * @param connector The remote connector to be updated
	 */
	void updateConnector(RemoteConnector connector) throws RemoteException;

	
	/**
	 * Remove the connector having the specified name.
	 * 
	 * @param name The name of the connector
	 */
	void removeConnector(String name) throws RemoteException;

	
	/**
	 * Set the connector having the specified name activable
	 * 
	 * @param name The name of the connector
	 */
	void setConnectorActivable(String name) throws RemoteException;

	
	/**
	 * Test if the connector having the specified key is in use
	 * 
	 * @param name The name of the connector
	 * @return true if the connector is in use
	 */
	boolean isConnectorInUse(String name) throws RemoteException;

	
	/**
	 * Test if the connector state is steady
	 * 
	 * @param name The name of the connector
	 * @return true if the connector state is steady
	 */
	boolean isConnectorStateSteady(String name) throws RemoteException;


	/**
	 * Test if the connector having the specified key is activating
	 * 
	 * @param name The name of the connector
	 * @return true if the connector is activating
	 */
	boolean isConnectorActivating(String name) throws RemoteException;


	/**
	 * Test if the connector having the specified key is connecting
	 * 
	 * @param name The name of the connector
	 * @return true if the connector is connecting
	 */
	boolean isConnectorConnecting(String name) throws RemoteException;


	/**
	 * Test if the connector having the specified key is deactivating
	 * 
	 * @param name The name of the connector
	 * @return true if the connector is deactivating
	 */
	boolean isConnectorDeactivating(String name) throws RemoteException;


	/**
	 * Interrupt current connector state transition
	 */
	void interruptConnectorStateTransition(String name) throws RemoteException;


	/**
	 * Get the connector having the specified name
	 */
	RemoteConnector getConnector(String name) throws RemoteException;


	/**
	 * Get textual information on the connector having the specified name
	 * 
	 * @param connectorName The name of the connector
	 * @return Connector information
	 */
	public String getConnectorInfo(String connectorName) throws RemoteException;


	/**
	 * Get the application having the specified hash code
	 * 
	 * @param code The unique identifier
	 * @return Application if found
	 */
	RemoteApplication getApplication (long code) throws RemoteException;


	/**
	 * 
	 * @param type Connector type, same as connector plug-in class name
	 * @return Instantiated remote connector
	 */
    RemoteConnector newConnector(String type) throws RemoteException;


    /**
     * 
     * @param sourceConnector Connector to duplicate
     * @return Instantiated remote connector, clone of the parameter
     */
    RemoteConnector cloneConnector(RemoteConnector sourceConnector) throws RemoteException;


    /**
     * 
     * @param type Application type, same as application plug-in class name
     * @return Instantiated remote application
     */
    RemoteApplication newApplication(String type) throws RemoteException;
	
	
    /**
     * 
     * @param type Protocol type, same as protocol plug-in class name
     * @return Instantiated remote protocol
     */
    RemoteCommProtocol newProtocol(String type) throws RemoteException;
    
    
    // Bundle information
    
    
	/**
	 * @return Bundle information
	 */
	String getInfo() throws RemoteException;

	
	/**
	 * @return Bundle version
	 */
	String getVersion() throws RemoteException;


	/**
	 * Get the event log stat list
	 * 
	 * @return Table of event log stats
	 */
	Hashtable getEventLogStatList() throws RemoteException;

    
    /**
     * Add an event listener to the current list
     * 
     * @param eventListener The event listener
     */
    public void addRemoteEventListener(RemoteServerListener eventListener) throws RemoteException;


    /**
     * Remove an event listener from the current list
     * 
     * @param eventListener The event listener
     */
    public void removeRemoteEventListener(RemoteServerListener eventListener) throws RemoteException;


    /**
     * Dispose all event listeners to the current list
     */
    public void removeAllRemoteEventListeners() throws RemoteException;
}
