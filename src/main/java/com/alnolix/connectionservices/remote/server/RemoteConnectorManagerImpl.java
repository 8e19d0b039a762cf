package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.application.Application;
import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.Connection;
import com.alnolix.connectionservices.connector.Connector;
import com.alnolix.connectionservices.connector.DefaultCallRequest;
import com.alnolix.connectionservices.protocol.CommProtocol;
import com.alnolix.connectionservices.protocol.CommProtocolOptions;
import com.alnolix.connectionservices.remote.client.RemoteServerListener;
import com.alnolix.connectionservices.server.ConnectorManager;
import com.alnolix.connectionservices.server.InitialisationException;
import com.alnolix.connectionservices.server.ServerEvent;
import com.alnolix.connectionservices.server.ServerListener;
import com.alnolix.connectionservices.server.config.TypeDescriptor;
import com.alnolix.util.PropertyUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.ObjID;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

/**
 *   Class RemoteConnectorManagerImpl is the RMI implementation of remote Connector Manager
 *   Refer to {@link RemoteConnectorManager}
 *
 */
public class RemoteConnectorManagerImpl extends UnicastRemoteObject implements RemoteConnectorManager, ServerListener {
	/**
	 * Name of system property of internal control port
	 */
	public final static String PROPERTYNAME_CONTROL_PORT = "cs.controlPort";
	/**
	 * Old name of PROPERTYNAME_CONTROL_PORT
	 */
	public final static String PROPERTYNAME_CONTROL_PORT_old = "CONTROL_PORT";
	/**
	 * Name of system property of registry host
	 */
	public final static String PROPERTYNAME_REGISTRY_HOST = "cs.registryHost";
	/**
	 * Old name of PROPERTYNAME_REGISTRY_HOST
	 */
	public final static String PROPERTYNAME_REGISTRY_HOST_old = "REGISTRY_HOST";
	/**
	 * Name of system property of registry port
	 */
	public final static String PROPERTYNAME_REGISTRY_PORT = "cs.registryPort";
	/**
	 * Old name of PROPERTYNAME_REGISTRY_PORT
	 */
	public final static String PROPERTYNAME_REGISTRY_PORT_old = "REGISTRY_PORT";
	/**
	 * Name of system property of remote server name
	 */
	public final static String PROPERTYNAME_SERVER_NAME = "cs.serverName";
	/**
	 * Old name of PROPERTYNAME_SERVER_NAME
	 */
	public final static String PROPERTYNAME_SERVER_NAME_old = "SERVER_BOUND_NAME";
	/**
	 * Name of system property of maximum number of connected RMI clients
	 */
	public final static String PROPERTYNAME_MAX_CLIENTS = "cs.maxClients";
	/**
	 * Old name of PROPERTYNAME_MAX_CLIENTS
	 */
	public final static String PROPERTYNAME_MAX_CLIENTS_old = "MAX_CLIENTS";
	/**
	 * Name of system property of HTTP server port
	 */
	public final static String PROPERTYNAME_HTTP_PORT = "cs.httpPort";
	/**
	 * Old name of PROPERTYNAME_HTTP_PORT
	 */
	public final static String PROPERTYNAME_HTTP_PORT_old = "HTTP_PORT";
	/**
	 * Name of system property of HTTP server classpath
	 */
	public final static String PROPERTYNAME_HTTP_CLASSPATH = "cs.httpClasspath";
	/**
	 * Old name of PROPERTYNAME_HTTP_CLASSPATH
	 */
	public final static String PROPERTYNAME_HTTP_CLASSPATH_old = "HTTP_CLASSPATH";
	/**
	 * Default port used by the Connector Manager RMI server to communicate with the Remote Connector Manager RMI clients
	 */
	public static final int DEFAULT_REMOTE_CALL_PORT = 50100;
	/**
	 * Default name of the remote Connector Manager server used for naming of the RMI remote object
	 */
	public static final String DEFAULT_SERVERNAME = "ConnectionServices";
	/**
	 * Default host on which the registry is located
	 */
	public static final String DEFAULT_REGISTRYHOST = "localhost";
	/**
	 * Default maximum number of connected clients
	 */
	public static final int DEFAULT_MAXCLIENTS = 0;
	/**
	 * Maximum allowed number of connected clients. Zero means unlimited
	 */
	private int maxClients = DEFAULT_MAXCLIENTS;
	/**
	 * Port used by the Connector Manager RMI server to communicate with the Remote Connector Manager RMI clients
	 */
	private static int remoteCallPort = DEFAULT_REMOTE_CALL_PORT;
	private ServerListenerConnectionTracer serverListenerConnectionTracer;	// Thread that checks connection to RMI remote listeners
	private ControlRequestHandler controlRequestHandler;
	private boolean completed = false;

	/**
	 * A wrapped ConnectorManager used to interact with external world
	 */
	private ConnectorManager connectorManager;

	/**
	 * Creates an RMI remote Connector Manager object
	 */
	private RemoteConnectorManagerImpl()
		throws RemoteException
	{
		// Exports this object on the port held in remoteCallPort at construction time.
		// setRemoteCallPort therefore only affects this object if it is called before the first
		// getInstance. The proxies created later read the port again each time one is built.
		super(remoteCallPort);
	}

	/**
	 * Gets an instance of the remote Connector Manager object
	 * @return instance of the RemoteConnectorManagerImpl
	 */
	public static RemoteConnectorManagerImpl getInstance()
		throws RemoteException
	{
		// One instance per JVM. The lock makes the first creation, and with it the export on
		// remoteCallPort, happen only once.
		if (instance == null) {
			synchronized (RemoteConnectorManagerImpl.class) {
				if (instance == null) {
					instance = new RemoteConnectorManagerImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * Gets the port which is used by the Connector Manager RMI server to communicate with the
	 * Remote Connector Manager RMI clients. If an application uses dedicated TCP/IP port for this purpose,
	 * it should invoke RemoteConnectorManagerImpl.setRemoteCallPort() method in order to make this port known
	 * to the RMI infrastructure
	 * @return port number
	 * @see #setRemoteCallPort(int)
	 */
	public static int getRemoteCallPort() {
		return remoteCallPort;
	}

	/**
	 * Sets the port which is used by the Connector Manager RMI server to communicate with the
	 * Remote Connector Manager RMI clients. If an application uses dedicated TCP/IP port for this purpose,
	 * it should invoke RemoteConnectorManagerImpl.setRemoteCallPort() method in order to make this port known
	 * to the RMI infrastructure. This method must be invoked before creation of a RemoteConnectorManagerImpl instance
	 * @param port port number
	 * @see #getRemoteCallPort()
	 */
	public static void setRemoteCallPort(int port) {
		// Takes effect for remote objects created after this call; objects already exported keep
		// the port they were created with.
		remoteCallPort = port;
	}

	/**
	 * Gets the embedded ConnectorManager
	 * @return connector manager object
	 */
	public ConnectorManager getConnectorManager() {
		return connectorManager;
	}

	/**
	 * Gets the port number on which the control request handler listens
	 * @return port number, -1 if not configured
	 */
	public int getControlPort() {
		return controlPort;
	}

	/**
	 * Gets the host name of machine where RMI Registry resides
	 * @return host name
	 */
	public String getRegistryHost() {
		return registryHost;
	}

	/**
	 * Gets the port number on which RMI Registry runs
	 * @return port number
	 */
	public int getRegistryPort() {
		return registryPort;
	}

	/**
	 * Gets the name assigned to this Connector Manager object when registering in the RMI Registry
	 * @return server name
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Gets types of all connectors available in the Connection Services Configuration File
	 * @return pool of connector type descriptors
	 * @throws RemoteException
	 */
	public Hashtable<String, RemoteTypeDescriptor> getConnectorTypes()
		throws RemoteException
	{
		// Local callers get the live table, which is null before initialization. Over RMI the
		// Hashtable is serialized, so a client holds a snapshot.
		return connectorTypes;
	}

	/**
	 * Gets types of all applications available in the Connection Services Configuration File
	 * @return pool of application type descriptors
	 * @throws RemoteException
	 */
	public Hashtable getApplicationTypes()
		throws RemoteException
	{
		return applicationTypes;
	}

	/**
	 * Gets types of all communication protocols available in the Connection Services Configuration File
	 * @return pool of communication protocol type descriptors
	 * @throws RemoteException
	 */
	public Hashtable getProtocolTypes()
		throws RemoteException
	{
		return protocolTypes;
	}

	/**
	 * Gets modes of all communication protocols
	 * @return list of communication protocol modes
	 * @throws RemoteException
	 */
	public String[] getProtocolModes()
		throws RemoteException
	{
		return CommProtocolOptions.MODES;
	}

	/**
	 * Gets property helpers of all components which can be configured via the Connection Services Configuration File
	 * @return pool of property helpers
	 * @throws RemoteException
	 */
	public Hashtable getPropertyHelpers() throws RemoteException {
		try {
			return ConnectorManager.getPropertyHelpers();
		}
		catch (Exception e) {
			// As in the other wrappers in this class, only the message reaches the client. The
			// original exception type and stack trace are lost.
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Gets all properties from the Connector Manager
	 * @return properties
	 * @throws RemoteException wrapped any internal exception
	 */
	public Properties getProperties() throws RemoteException {
		try {
			return connectorManager.getProperties();
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Sets Connector Manager properties and updates the associated Connection Services Configuration File
	 * @param properties properties
	 * @throws RemoteException wrapped any internal exception
	 */
	public void setProperties(Properties properties) throws RemoteException {
		try {
			// The properties are applied before saving. If save fails, the manager keeps the new
			// values in memory while the file keeps the old ones.
			connectorManager.setProperties(properties);
			connectorManager.save();
			logger.info ("Server properties have been updated");
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Returns a connector type of the remote connector
	 * @return connector type
	 */
	public String getConnectorType(RemoteConnector connector) throws RemoteException {
		// Matches on the wrapped connector's class name. The first matching descriptor wins, and
		// Hashtable enumeration order is unspecified, so two types sharing one class may return
		// either type. Returns null when nothing matches.
		String connectorClassName = ((RemoteConnectorImpl) connector).getConnector().getClass().getName();
		Enumeration<RemoteTypeDescriptor> descriptors = connectorTypes.elements();
		if (descriptors != null) {
			while (descriptors.hasMoreElements()) {
				RemoteTypeDescriptor desc = descriptors.nextElement();
				String className = desc.getClassName();
				if ((className != null) && className.equals(connectorClassName)) {
					return desc.getType();
				}
			}
		}
		return null;//not found
	}

	/**
	 * Returns an application type of the remote application
	 * @return application type
	 */
	public String getApplicationType(RemoteApplication application)
		throws RemoteException
	{
		String applicationClassName = ((RemoteApplicationImpl) application).getApplication().getClass().getName();
		Enumeration descriptors = applicationTypes.elements();
		if (descriptors != null) {
			while (descriptors.hasMoreElements()) {
				RemoteTypeDescriptor desc = (RemoteTypeDescriptor) descriptors.nextElement();
				String className = desc.getClassName();
				if ((className != null) && className.equals(applicationClassName)) {
					return desc.getType();
				}
			}
		}
		return null;//not found
	}

	/**
	 * Returns a protocol type of the remote protocol
	 * @return protocol type
	 */
	public String getProtocolType(RemoteCommProtocol protocol)
		throws RemoteException
	{
		String protocolClassName = ((RemoteCommProtocolImpl) protocol).getProtocol().getClass().getName();
		Enumeration descriptors = protocolTypes.elements();
		if (descriptors != null) {
			while (descriptors.hasMoreElements()) {
				RemoteTypeDescriptor desc = (RemoteTypeDescriptor) descriptors.nextElement();
				String className = desc.getClassName();
				if ((className != null) && className.equals(protocolClassName)) {
					return desc.getType();
				}
			}
		}
		return null;//not found
	}

	/**
	 * Gets the pool of all remote connectors available in the Connector Manager. The key is connector
	 * name returned by {@link RemoteConnector#getName }, the value is remote connector proxy
	 * @return pool of remote connectors
	 */
	public Hashtable getConnectors()
		throws RemoteException
	{
		return connectorPool;
	}

	/**
	 * Sets the pool of remote connectors handled by the Connector Manager. The key should be connector name returned by
	 * {@link RemoteConnector#getName}, the value should be remote connector proxy
	 * @param connectors a pool of remote connectors
	 */
	public void setConnectors(Hashtable connectors) throws RemoteException {
		// Rebuilds the pool from scratch. Only the keys of the given table are used, and each
		// value is a new proxy around the manager's connector of that name. Proxies handed out
		// before this call are no longer pooled, so updateConnector and cloneConnector reject
		// them.
		connectorPool = new Hashtable (connectors.size());
		Enumeration names = connectors.keys();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Connector connector = connectorManager.getConnector(name);
			RemoteConnectorImpl remoteConnector = new RemoteConnectorImpl(remoteCallPort, connector);
			connectorPool.put(name, remoteConnector);
		}
	}

	/**
	 * Provides access to remote interface of embedded connector group manager
	 * @return remote connector group manager
	 */
	public RemoteConnectorGroupManager getConnectorGroupManager() throws RemoteException {
		return connectorGroupManager;
	}

	/**
	 * Initializes this remote Connector Manager according to the given configuration file
	 * @param configFileName name of the Connection Services Configuration File
	 * @throws InitialisationException initialization exception
	 * @see ConnectorManager#initialize(String)
	 */
	public void initialize(String configFileName)
		throws InitialisationException
	{
		// Works on the ConnectorManager singleton. this.connectorManager is only assigned later,
		// by initialize(ConnectorManager).
		ConnectorManager connectorManager = ConnectorManager.getInstance();
		try {
			connectorManager.initialize(configFileName);
		}
		catch (Exception e) {
			// The failure is printed to standard output as well as carried by the exception.
			String msg = e.getMessage() + ": " + connectorManager.getAppDisplayName() + " cannot be started";
			System.out.println (msg);
			throw new InitialisationException(msg);
		}

		logger.info("Initializing remote interfaces...");
		String serverUrl = null;
		try {
			logger.info("Getting system properties...");

			// Get all necessary configuration properties
			Properties properties = connectorManager.getConfigProperties();
			// Each setting is read under its current name first, then under its old name, then
			// from the default. A value that is not a number makes Integer.parseInt throw, and the
			// outer catch turns that into an InitialisationException.
			String value = properties.getProperty(PROPERTYNAME_CONTROL_PORT);
			if (value != null) {
				controlPort = Integer.parseInt(value);
			}
			else {
				// Falls back to ControlRequestHandler.DEFAULT_CONTROLPORT. startDaemons treats
				// exactly that value as meaning no control request handler.
				controlPort = PropertyUtils.getPropertyValue(properties, PROPERTYNAME_CONTROL_PORT_old, ControlRequestHandler.DEFAULT_CONTROLPORT, ControlRequestHandler.DEFAULT_CONTROLPORT);
			}
			registryHost = properties.getProperty(PROPERTYNAME_REGISTRY_HOST);
			if (registryHost == null) {
				registryHost = properties.getProperty(PROPERTYNAME_REGISTRY_HOST_old, DEFAULT_REGISTRYHOST);
			}
			value = properties.getProperty(PROPERTYNAME_REGISTRY_PORT);
			if (value != null) {
				registryPort = Integer.parseInt(value);
			}
			else {
				registryPort = Integer.parseInt(properties.getProperty(PROPERTYNAME_REGISTRY_PORT_old, String.valueOf(Registry.REGISTRY_PORT)));
			}
			serverName = properties.getProperty(PROPERTYNAME_SERVER_NAME);
			if (serverName == null) {
				serverName = properties.getProperty(PROPERTYNAME_SERVER_NAME_old, DEFAULT_SERVERNAME);
			}
			value = properties.getProperty(PROPERTYNAME_MAX_CLIENTS);
			if (value != null) {
				// A maxClients of zero or below means no limit, because addRemoteEventListener
				// only checks positive values.
				maxClients = Integer.parseInt(value);
			}
			else {
				maxClients = Integer.parseInt(properties.getProperty(PROPERTYNAME_MAX_CLIENTS_old, String.valueOf(DEFAULT_MAXCLIENTS)));
			}
			// The type tables, the connector pool, the listener registration and the daemons are
			// all set up before the object is bound. A client that finds it in the registry
			// therefore sees a fully built server.
			initialize(connectorManager);

			serverUrl = "rmi://" + registryHost +
			((registryPort == Registry.REGISTRY_PORT) ? "" : ":" + registryPort) +
			"/" + serverName;
			// Set codebase if it is configured
			String codebase = (String) properties.get("java.rmi.server.codebase");
			// RMI takes the codebase annotation from this system property, so the property is set
			// before anything is bound.
			if (codebase != null) {
				System.setProperty("java.rmi.server.codebase", codebase);
			}

			// Start HTTP server if it is configured
			String httpPort = properties.getProperty(PROPERTYNAME_HTTP_PORT);
			if (httpPort == null) {
				httpPort = properties.getProperty(PROPERTYNAME_HTTP_PORT_old);
			}
			String httpClasspath = properties.getProperty(PROPERTYNAME_HTTP_CLASSPATH);
			if (httpClasspath == null) {
				httpClasspath = properties.getProperty(PROPERTYNAME_HTTP_CLASSPATH_old);
			}
			logger.info("Properties are got");

			// The class file server starts only when both a port and a class path are configured.
			// An IOException from it is only logged and startup continues. A non-numeric port
			// makes new Integer throw NumberFormatException, which is not caught here and fails
			// the whole initialization.
			if (httpPort != null && httpClasspath != null) {
				logger.info("Starting HTTP server on port=" + httpPort + ", class path=" + httpClasspath + "...");
				try {
					//start the class file server from which clients can download classes
					new ClassFileServer (new Integer (httpPort), httpClasspath);
					logger.info("HTTP Server is successfully started");
				}
				catch (IOException e) {
					logger.warning("Unable to start HTTP server: " + e.getMessage());
					e.printStackTrace();
				}
			}

			logger.info("Binding to RMI registry: " + serverUrl + "...");
			// Bind all remote objects to RMI registry
			try {
				// The registry is always created in this JVM on registryPort, whatever
				// registryHost names. An ExportException from that step is ignored by
				// createRmiRegistry.
				createRmiRegistry(registryPort);	// Ensures there is a registry running in the current Virtual Machine
				// rebind replaces whatever is already bound under serverName.
				Naming.rebind(serverUrl, this);
				logger.info("Successfully bound to RMI registry");
			}
			catch (Exception e) {
				// The outer handler below catches this InitialisationException and wraps it again,
				// so the final message carries both texts.
				throw new InitialisationException(e + ": " + connectorManager.getAppDisplayName() + " cannot be bound to RMI registry");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Every failure in this block ends here with its toString prefixed to the message.
			// That includes InitialisationException from initialize(ConnectorManager) and
			// NumberFormatException from the property parsing.
			throw new InitialisationException(e  + ": " + connectorManager.getAppDisplayName() + " cannot be started");
		}
		logger.info("Remote interfaces for " + connectorManager.getAppDisplayName() + " are active" + ". Client connections are to be made to URL: " + serverUrl);
	}

	/**
	 * Initializes this remote Connector Manager with the given Connector Manager
	 * @param connectorManager pre-initialized Connector Manager
	 * @throws InitialisationException initialization exception
	 * @see ConnectorManager#initialize(String)
	 */
	public synchronized void initialize(ConnectorManager connectorManager) throws InitialisationException {
		// Synchronized, so two concurrent calls do not interleave the rebuild of the type tables
		// and the connector pool. It may be called again after a first initialization; the daemon
		// flags keep the threads from starting twice.
		try {
			this.connectorManager = connectorManager;
			Hashtable types = connectorManager.getConnectorTypes();
			if (types != null) {
				// The type tables are keyed by type name and hold one remote descriptor per local
				// descriptor. When the manager returns null for a table, the previous table,
				// possibly null, is kept.
				connectorTypes = new Hashtable(types.size());
				Enumeration descriptors = types.elements();
				while (descriptors.hasMoreElements()) {
					TypeDescriptor desc = (TypeDescriptor) descriptors.nextElement();
					connectorTypes.put(desc.getType(), new RemoteTypeDescriptorImpl(remoteCallPort, desc));
				}
			}
			types = connectorManager.getApplicationTypes();
			if (types != null) {
				applicationTypes = new Hashtable(types.size());
				Enumeration descriptors = types.elements();
				while (descriptors.hasMoreElements()) {
					TypeDescriptor desc = (TypeDescriptor) descriptors.nextElement();
					applicationTypes.put(desc.getType(), new RemoteTypeDescriptorImpl(remoteCallPort, desc));
				}
			}
			types = connectorManager.getProtocolTypes();
			if (types != null) {
				protocolTypes = new Hashtable(types.size());
				Enumeration descriptors = types.elements();
				while (descriptors.hasMoreElements()) {
					TypeDescriptor desc = (TypeDescriptor) descriptors.nextElement();
					protocolTypes.put(desc.getType(), new RemoteTypeDescriptorImpl(remoteCallPort, desc));
				}
			}
			setConnectors(connectorManager.getConnectors());
			// Removing before adding keeps a repeated call from registering this listener twice.
			connectorManager.removeServerListener(this);
			connectorManager.addServerListener(this);
			// connectorGroupManager is static and replaced on every call, so the earlier remote
			// wrapper is dropped.
			connectorGroupManager = new RemoteConnectorGroupManagerImpl(remoteCallPort, connectorManager.getConnectorGroupManager());
			// controlPort is assigned only in initialize(String). When this method is called
			// directly, startDaemons sees controlPort at its int default of 0.
			startDaemons();
		}
		catch (IOException e) {
			throw new InitialisationException(e);
		}
	}

	/**
	 * Reinitializes this remote Connector Manager according to the given configuration file
	 * @param configFileName name of the Connection Services Configuration File
	 * @param initLog true if the initialization must also update the associated log
	 * @throws RemoteException wrapped any internal exception
	 */
	public void reinitialize (String configFileName, boolean initLog) throws RemoteException {
		try {
			connectorManager.reinitialize(configFileName, initLog);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Reinitializes this remote Connector Manager according to the original configuration file name
	 * @throws RemoteException wrapped any internal exception
	 */
	public void reinitialize () throws RemoteException {
		try {
			connectorManager.reinitialize();
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Configures the current log policy from the given properties file name
	 * @param configFilename the properties file name; null resets logging
	 */
	public void configureLogging(String configFilename) throws RemoteException {
		// null resets logging instead of loading a file.
		if (configFilename == null) {
			connectorManager.resetLogging();
		}
		else {
			try {
				connectorManager.configureLogging(configFilename);
			}
			catch (IOException e) {
				throw new RemoteException(e.getMessage());
			}
		}
	}

	private void startDaemons()
		throws IOException
	{
		// The active flags are never cleared, not even by stopDaemons, so each thread is started
		// at most once per instance.
		if (!serverListenerConnectionTracerActive) {
			logger.info("RMI Client Connection Tracer daemon is starting...");
			serverListenerConnectionTracer = new ServerListenerConnectionTracer (this);
			// This thread is not marked as a daemon, so while it runs it keeps the JVM from
			// exiting. The control handler thread below is a daemon.
			Thread thread = new Thread (serverListenerConnectionTracer, "RemoteListenerConnectionTracer");
			thread.start();
			logger.info("RMI Client Connection Tracer daemon is successfully started");
			serverListenerConnectionTracerActive = true;
		}
		// The control handler runs only when a control port other than the default was configured.
		if (!controlRequestHandlerActive && controlPort != ControlRequestHandler.DEFAULT_CONTROLPORT) {
			logger.info("Control Request Listener daemon is starting on port " + controlPort + "...");
			controlRequestHandler = new ControlRequestHandler (this);
			Thread thread = new Thread (controlRequestHandler, "ControlRequestsHandler");
			thread.setDaemon(true);
			thread.start();
			logger.info("Control Request Listener daemon is successfully started");
			controlRequestHandlerActive = true;
		}
	}

	/**
	 * Only asks each runnable to cancel; it does not wait for the threads to end.
	 */
	private void stopDaemons() {
		if (serverListenerConnectionTracer != null) {
			logger.info("RMI Client Connection Tracer daemon is stopping...");
			serverListenerConnectionTracer.cancel();
			logger.info ("RMI Client Connection Tracer daemon is stopped");
		}
		if (controlRequestHandler != null) {
			logger.info("Control Request Listener daemon is stopping");
			controlRequestHandler.cancel();
			logger.info("Control Request Listener daemon is stopped");
		}
	}

	/**
	 * Shuts down the current server by completing all running remote connectors and
	 * running daemons. Once shut down, you can't restart the server of resume unless
	 * you create an new instance
	 */
	public void shutdown() {
		// One-shot: a second call throws IllegalStateException. The order is daemons first, then
		// the service scheduler, then deactivation of all connectors.
		if (completed) {
			throw new IllegalStateException ("Remote Connector Manager is already completed");
		}
		stopDaemons();
		if (connectorManager != null) {
			if (connectorManager.getServiceScheduler() != null) {
				connectorManager.getServiceScheduler().close();
			}
			connectorManager.deactivateAllConnectors();
		}
		completed = true;
	}

	/**
	 * Saves all current configuration changes for the current connector manager
	 */
	public void save() throws Exception {
		if (connectorManager != null) {
			connectorManager.save();
		}
	}

	/**
	 * Creates a new connector of the given type
	 * @param type
	 * @return connector
	 */
	public RemoteConnector newConnector(String type) throws RemoteException {
		if (connectorManager != null) {
			Connector connector = connectorManager.newConnector(type);
			if (connector != null) {
				RemoteConnectorImpl remoteObj = new RemoteConnectorImpl(remoteCallPort, connector);
				// The new proxy is held in the temp pool, not in connectorPool, until addConnector
				// hands it to the manager or releaseRemoteReference drops it. Returns null when
				// there is no manager or the type is unknown.
				tempRemoteObjectPool.put(remoteObj.getId(), remoteObj);
				return remoteObj;
			}
		}
		return null;
	}

	/**
	 * Clones the given connector
	 * @param connector source connector
	 * @return clone connector
	 */
	public RemoteConnector cloneConnector(RemoteConnector connector)
		throws RemoteException
	{
		String name = connector.getName();
		RemoteConnectorImpl connectorImpl = (RemoteConnectorImpl) connectorPool.get(name);
		// The client's proxy must still be the one pooled under its name, compared by ObjID hash
		// code. A proxy replaced by setConnectors, for example after onConfigurationUpdated, fails
		// here even though a connector with that name still exists.
		if ((connectorImpl == null) ||
			(connector.getId().hashCode() != connectorImpl.getId().hashCode()))
		{
			//reconciliation problem: i.e. the connector does not belong
			//to the pool anymore
			throw new RemoteException ("Connector \"" + name + "\" does not belong connector pool anymore, therefore it cannot be cloned");
		}
		if (connectorManager != null) {
			Connector localConnector = connectorManager.newConnector(connectorImpl.getType());
			if (localConnector != null) {
				((AbstractConnector) localConnector).initialize((AbstractConnector) connectorImpl.getConnector());
				((AbstractConnector) localConnector).setName(localConnector.getName() + " (copy)");
				// The clone takes the source's settings and gets " (copy)" appended to its name,
				// and to its display name when that is non-empty. For example, "Line1" becomes
				// "Line1 (copy)". Like a new connector, it stays only in the temp pool until it is
				// added.
				String displayName = localConnector.getDisplayName();
				if (displayName != null && displayName.length() > 0) {
					((AbstractConnector) localConnector).setDisplayName(displayName + " (copy)");
				}
				RemoteConnectorImpl remoteObj = new RemoteConnectorImpl(remoteCallPort, localConnector);
				tempRemoteObjectPool.put(remoteObj.getId(), remoteObj);
				return remoteObj;
			}
		}
		return null;
	}

	/**
	 * Creates a new application of the given type
	 * @param type
	 * @return application
	 */
	public RemoteApplication newApplication(String type) throws RemoteException {
		if (connectorManager != null) {
			Application application = connectorManager.newApplication(type);
			if (application != null) {
				RemoteApplicationImpl remoteObj = new RemoteApplicationImpl(remoteCallPort, application);
				tempRemoteObjectPool.put(remoteObj.getId(), remoteObj);
				return remoteObj;
			}
		}
		return null;
	}

	/**
	 * Creates a new communication protocol of the given type
	 * @param type
	 * @return protocol
	 */
	public RemoteCommProtocol newProtocol(String type) throws RemoteException {
		if (connectorManager != null) {
			CommProtocol protocol = connectorManager.newProtocol(type);
			if (protocol != null) {
				RemoteCommProtocolImpl remoteObj = new RemoteCommProtocolImpl(remoteCallPort, protocol);
				tempRemoteObjectPool.put(remoteObj.getId(), remoteObj);
				return remoteObj;
			}
		}
		return null;
	}

	/**
	 * Adds the given connector
	 * @param connector connector to be added
	 */
	public void addConnector(RemoteConnector connector) throws RemoteException {
		ObjID id = connector.getId();
		Object obj = tempRemoteObjectPool.get(id);
		// Only objects handed out by newConnector or cloneConnector and still in the temp pool are
		// accepted. Any other connector, or a second add of the same one, returns with no effect
		// and no error.
		if (obj != null && obj instanceof RemoteConnectorImpl) {
			if (connectorManager != null) {
				RemoteConnectorImpl connectorImpl = (RemoteConnectorImpl) obj;
				// Changes are applied to the wrapped connector before the manager adds it, so the
				// manager stores the edited state.
				connectorImpl.applyChanges();
				try {
					// connectorPool is not changed here; getConnector creates the pooled proxy the
					// first time the name is looked up.
					connectorManager.addConnector(connectorImpl.getConnector());
					// Temp entries are dropped only after the manager has accepted the connector.
					// If addConnector throws, they stay, and the same proxy can be added again.
					tempRemoteObjectPool.remove(id);
					RemoteApplication application = connectorImpl.getApplication();
					if (application != null) {
						// The connector's application and protocols are released from the temp
						// pool as well; removing a key that is absent leaves the Hashtable
						// unchanged.
						tempRemoteObjectPool.remove(application.getId());
					}
					Vector protocols = connectorImpl.getProtocols();
					if (protocols != null) { 
						for (int i = 0; i < protocols.size(); i++) {
							RemoteCommProtocol protocol = (RemoteCommProtocol) protocols.get(i);
							if (protocol != null) {
								tempRemoteObjectPool.remove(protocol.getId());
							}
						}
					}
				}
				catch (Exception e) {
					throw new RemoteException (e.getMessage());
				}
			}
		}
	}

	/**
	 * Updates the given connector
	 * @param connector connector to be updated
	 */
	public void updateConnector(RemoteConnector connector) throws RemoteException {
		//find the  associated connectorImpl by iterating through the pool.
		// This is needed to make sure the connector has not been already deleted
		RemoteConnectorImpl connectorImpl = null;
		// Linear search by ObjID hash code. connectorImpl is reset to null on every miss, so after
		// the loop it is non-null only on a match, and an empty pool yields null.
		Enumeration elements = connectorPool.elements();
		while (elements.hasMoreElements()) {
			connectorImpl = (RemoteConnectorImpl) elements.nextElement();
			if (connector.getId().hashCode() == connectorImpl.getId().hashCode())
				//this is it !
				break;
			else
				//not this one
				connectorImpl = null;
		}
		String name = connector.getName();
		if (connectorImpl == null) {
			//reconciliation problem: i.e. another client has already deleted this connector
			throw new RemoteException ("Connector \"" + name + "\" no longer exists in connector pool");
		}

		//apply changes and lose sync with the original connector since the connector name may have been changed
		connectorImpl.applyChanges(false);
		//unreference old application from the ObjID pool
		RemoteApplication application = connectorImpl.getApplication();
		// The old application and protocols are released from the temp pool after the changes have
		// been applied.
		if (application != null) {
			tempRemoteObjectPool.remove(application.getId());
		}
		//unreference old communication protocols from the ObjID pool
		Vector protocols = connectorImpl.getProtocols();
		if (protocols != null) {
			for (int i = 0; i < protocols.size(); i++) {
				RemoteCommProtocol protocol = (RemoteCommProtocol) protocols.get(i);
				if (protocol != null) {
					tempRemoteObjectPool.remove(protocol.getId());
				}
			}
		}

		Connector localConnector = connectorImpl.getConnector();
		String oldName = localConnector.getName();
		// name comes from the client proxy and oldName from the wrapped local connector. When they
		// differ, the pool key is moved before the manager is told.
		if (!name.equals(oldName)) {
			//the other side changed the name of connector: need to update the pool
			synchronized (connectorPool) {
				// Hashtable methods lock on the table itself, so holding that lock makes the
				// remove and the put one step for every other user of the pool. Nobody sees the
				// connector under neither name or under both.
				connectorPool.remove(oldName);
				connectorPool.put(name, connectorImpl);
			}
		}
		try {
			connectorManager.updateConnector(connectorImpl.getConnector(), name);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Removes the connector of the given name
	 * @param name name of the connector to remove
	 */
	public void removeConnector(String name) throws RemoteException {
		try {
			connectorManager.removeConnector(name);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	//remove from the pool the remote connector that proxies the given connector
	private RemoteConnectorImpl removeConnector(Connector connector) {
		return (RemoteConnectorImpl) connectorPool.remove(connector.getName());
	}

	/**
	 * Tries to activate  the connector of the given name. During activation, errors may occur.
	 * @param name name of the connector to activate
	 */
	public void activateConnector(String name) throws RemoteException {
		try {
			connectorManager.activateConnector(name);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Activates all connectors
	 */
	public void activateAllConnectors()
		throws RemoteException
	{
		connectorManager.activateAllConnectors();
	}

	/**
	 * Disables the given connector proxy
	 * @param name name of the connector proxy to deactivate
	 */
	public void deactivateConnector(String name) throws RemoteException {
		try {
			connectorManager.deactivateConnector(name);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Tries to deactivate all connectors
	 */
	public void deactivateAllConnectors() throws RemoteException {
		connectorManager.deactivateAllConnectors();
	}

	/**
	 * Tries to connect the given connector to the given destination
	 * @param localConnectionName name of the connector to connect
	 * @param destination destination to call
	 */
	public void connectConnector(String localConnectionName, String destination) throws RemoteException {
		try {
			connectorManager.connectConnector(localConnectionName, new DefaultCallRequest(destination));
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Tries to reset the given connector. During reset, errors may occur.
	 * @param name name of the connector to reset
	 */
	public void resetConnector(String name) throws RemoteException {
		try {
			connectorManager.resetConnector(name);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Sets connector's state to Activable
	 * @param connectorName connector name
	 */
	public void setConnectorActivable(String connectorName)
		throws RemoteException
	{
		try {
			connectorManager.setConnectorActivable(connectorName);
		}
		catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Checks if the connector is in use
	 * @param connectorName connector name
	 * @return true if the connector is in use
	 */
	public boolean isConnectorInUse(String connectorName) throws RemoteException {
		try {
			return connectorManager.isConnectorInUse(connectorName);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Checks if the connector is in a steady state: it is not performing any transition between states
	 * @param connectorName connector name
	 * @return true if the given connector is steady
	 */
	public boolean isConnectorStateSteady(String connectorName)
		throws RemoteException
	{
		try {
			return connectorManager.isConnectorStateSteady(connectorName);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Checks if the connector is performing an activation process or not
	 * @param connectorName connector name
	 * @return true if the given connector is in activating state
	 */
	public boolean isConnectorActivating(String connectorName)
		throws RemoteException
	{
		try {
			return connectorManager.isConnectorActivating(connectorName);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Checks if the connector is performing a connection process or not
	 * @param connectorName connector name
	 * @return true if the given connector is in connecting state
	 */
	public boolean isConnectorConnecting(String connectorName)
		throws RemoteException
	{
		try {
			return connectorManager.isConnectorConnecting(connectorName);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Checks if the connector is performing a deactivation process or not
	 * @return true if the given connector is in deactivating state
	 */
	public boolean isConnectorDeactivating(String connectorName)
		throws RemoteException
	{
		try {
			return connectorManager.isConnectorDeactivating(connectorName);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Interrupts the given connector state transition. Note that the transition interruption process is
	 * not immediate: it may or may not be successfull
	 * @param connectorName connector name
	 */
	public void interruptConnectorStateTransition(String connectorName)
		throws RemoteException
	{
		try {
			connectorManager.interruptConnectorStateTransition(connectorName);
		}
		catch (Exception e) {
			throw new RemoteException (e.getMessage());
		}
	}

	/**
	 * Returns the connector of the given name and creates proxy if not already exists
	 * @param name name of the connector to return
	 * @return connector
	 */
	public RemoteConnector getConnector(String name) throws RemoteException {
		RemoteConnector remoteConnector = (RemoteConnector) connectorPool.get(name);
		if (remoteConnector == null) {
			Connector connector = connectorManager.getConnector(name);
			if (connector == null) {
				// No proxy is created or pooled for a name the manager does not know.
				return null;
			}
			remoteConnector = new RemoteConnectorImpl(remoteCallPort, connector);
			// Pooled under the name the proxy reports, not the name that was requested.
			connectorPool.put(remoteConnector.getName(), remoteConnector);
		}
		return remoteConnector;
	}

	/**
	 * Returns the application associated with a connection
	 * @return application
	 */
	public RemoteApplication getApplication(long connectionId)
		throws RemoteException
	{
		// Holding the table's own lock blocks put and remove from the application callbacks for
		// the whole scan. Only keys that are Application objects with a connection are compared.
		// Returns null when no connection id matches.
		synchronized (remoteObjectCache) {

			Enumeration locals = remoteObjectCache.keys();
			while (locals.hasMoreElements()) {
				Object obj = locals.nextElement();
				if (obj instanceof Application) {
					Application application = (Application) obj;
					Connection connection = application.getConnection();
					if (connection == null) {
						continue;
					}
					if (connection.getId() == connectionId) {
						return (RemoteApplication) remoteObjectCache.get(application);
					}
				}
			}
			return null;

		}
	}

	private RemoteConnector getConnector(Connector connector) throws RemoteException {
		return getConnector(connector.getName());
	}

	/**
	 * Returns the information of the given connector
	 * @param name name of the connector
	 * @return connector information
	 */
	public String getConnectorInfo(String name) throws RemoteException {
		return connectorManager.getConnectorInfo(name);
	}

	/**
	 * Returns the information of the current connector manager
	 * @return information
	 */
	public String getInfo() throws RemoteException {
		return connectorManager.toString();
	}


	/**
	 * Returns Connection Services version
	 * @return connection services version
	 */
	public String getVersion() throws RemoteException {
		return connectorManager.getVersion();
	}

	/**
	 * Gets entries logged by the current event log
	 * @return list of logged entries
	 */
	public Hashtable getEventLogStatList() throws RemoteException {
		return connectorManager.getEventLogStatList();
	}

	/**
	 * Gets the remote event listeners
	 * @return remote event listeners
	 */
	public RemoteServerListener[] getRemoteServerListeners() {
		return eventDispatcher.getRemoteServerListeners();
	}

	/**
	 * Adds a new remote event listener to the list of current remote event listeners
	 * @param listener the remote event listener to be added
	 * @see #removeRemoteEventListener
	 * @see #removeAllRemoteEventListeners
	 */
	public void addRemoteEventListener(RemoteServerListener listener) throws RemoteException {
		try {
			if (eventDispatcher.contains(listener)) {
				// Already added
				return;
			}
			// Example: with maxClients 2 and two listeners registered, a third is refused with a
			// RemoteException; with 0 there is no limit. A listener that is already registered
			// returns before this check, so it never counts twice.
			if (maxClients > 0 && eventDispatcher.getListenerCount() >= maxClients) {
				String msg = "Maximum number of clients " + maxClients + " is exceeded";
				logger.warning("Unable to serve client: " + msg);
				throw new RemoteException(msg);
			}
			eventDispatcher.addRemoteServerListener (listener);
			logger.info ("Remote client " + listener + " has connected - total clients connected: " + eventDispatcher.getListenerCount());
		}
		catch (NullPointerException e) {
			// A NullPointerException from the dispatcher is only logged at finest level and is not
			// reported to the caller.
			logger.finest(e.getMessage());
		}
	}

	/**
	 * Removes the given event listener from the list of current remote event listeners
	 * @param listener the event listener to be removed
	 * @see #addRemoteEventListener
	 * @see #removeAllRemoteEventListeners
	 */
	public void removeRemoteEventListener(RemoteServerListener listener) throws RemoteException {
		try {
			if (!eventDispatcher.contains(listener)) {
				// Not found
				return;
			}
			eventDispatcher.removeRemoteServerListener (listener);
			logger.info ("Remote client " + listener + " has disconnected - total clients connected: " + eventDispatcher.getListenerCount());
		}
		catch (NullPointerException e) {
			logger.finest(e.getMessage());
		}
	}

	/**
	 * Removes all current remote event listeners
	 * @see #addRemoteEventListener
	 * @see #removeRemoteEventListener
	 */
	public void removeAllRemoteEventListeners() throws RemoteException {
		try {
			eventDispatcher.removeAllRemoteServerListeners();
			logger.info ("Remote event listeners were removed. Total listeners: " +  eventDispatcher.getListenerCount());
		}
		catch (NullPointerException e) {
			logger.finest(e.getMessage());
		}
	}


/*------------------------------------------------------------------------
						 ServerListener Imlementation
 ------------------------------------------------------------------------*/

	/**
	 * Invoked when an activating process of a connector is started
	 * @param event Encapsulates information describing the change
	 */
	public void onConnectorStartedActivation(ServerEvent event) {
		Connector connector = event.getConnector();
		try {
			RemoteConnectorImpl remoteConnector = (RemoteConnectorImpl) getConnector(connector);
			if (remoteConnector != null) {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_CONNECTORACTIVATING, remoteConnector));
			}
		}
		catch (RemoteException e) {
			logger.warning(e.getMessage());
			try {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Unable to update state of remote connector " + connector.getName() + ": " + e.getMessage()));
			}
			catch (RemoteException ex) {
				logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * Invoked when a connector is activated (i.e. its state has been changed to Activated)
	 * @param event Encapsulates information describing the change
	 */
	public void onConnectorActivated(ServerEvent event) {
		Connector connector = event.getConnector();
		try {
			RemoteConnectorImpl remoteConnector = (RemoteConnectorImpl) getConnector(connector);
			if (remoteConnector != null) {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_CONNECTORACTIVATED, remoteConnector));
			}
		}
		catch (RemoteException e) {
			logger.warning(e.getMessage());
			try {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Unable to update state of remote connector " + connector.getName() + ": " + e.getMessage()));
			}
			catch (RemoteException ex) {
				logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * Invoked when connector starts connection process (usually this method is called when a connection request is received)
	 * @param event Encapsulates information describing the change
	 */
	public void onConnectorStartedConnection(ServerEvent event) {
		Connector connector = event.getConnector();
		try {
			RemoteConnectorImpl remoteConnector = (RemoteConnectorImpl) getConnector(connector);
			if (remoteConnector != null) {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_CONNECTORCONNECTING, remoteConnector));
			}
		}
		catch (RemoteException e) {
			logger.warning(e.getMessage());
			try {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Unable to update state of remote connector " + connector.getName() + ": " + e.getMessage()));
			}
			catch (RemoteException ex) {
				logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * Invoked when a connection has been established for this connector
	 * @param event Encapsulates information describing the change
	 */
	public void onConnectorConnected(ServerEvent event) {
		Connector connector = event.getConnector();
		Connection connection = event.getConnection();
		try {
			RemoteConnectorImpl remoteConnector = (RemoteConnectorImpl) getConnector(connector);
			if (remoteConnector != null) {
				remoteConnector.addConnection(connection);
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_CONNECTORCONNECTED, remoteConnector, connection.getId()));
			}
		}
		catch (RemoteException e) {
			logger.warning(e.getMessage());
			try {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Unable to update state of remote connector " + connector.getName() + ": " + e.getMessage()));
			}
			catch (RemoteException ex) {
				logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * Invoked when a connection has been closed for this connector (usually this method is called when a disconnection request is received)
	 * @param event Encapsulates information describing the change
	 */
	public void onConnectorDisconnected(ServerEvent event) {
		Connector connector = event.getConnector();
		Connection connection = event.getConnection();
		// Events without a connector are dropped. When the event has no connection, clients get a
		// disconnected event with a null remote connection.
		if (connector == null) {
			return;
		}
		try {
			RemoteConnectorImpl remoteConnector = (RemoteConnectorImpl) getConnector(connector);
			if (remoteConnector != null) {
				RemoteConnection remoteConnection = null;
				if (connection != null) {
					remoteConnection = remoteConnector.removeConnection(connection.getId());
				}
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_CONNECTORDISCONNECTED, remoteConnection));
			}
		}
		catch (RemoteException e) {
			logger.warning(e.getMessage());
			try {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Unable to update state of remote connector " + connector.getName() + ": " + e.getMessage()));
			}
			catch (RemoteException ex) {
				logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * Invoked when the connector leaves the "active" mode: no more activity on the physical layer
	 * @param event Encapsulates information describing the change
	 */
	public void onConnectorClosed(ServerEvent event) {
		Connector connector = event.getConnector();
		try {
			RemoteConnectorImpl remoteConnector = (RemoteConnectorImpl) getConnector(connector);
			if (remoteConnector != null) {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_CONNECTORCLOSED, remoteConnector));
			}
		}
		catch (RemoteException e) {
			logger.warning(e.getMessage());
			try {
				// A failure to send this error event is dropped without logging.
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Unable to update state of remote connector " + connector.getName() + ": " + e.getMessage()));
			}
			catch (RemoteException ex) {
			}
		}
	}

	/**
	 * Invoked when a connector has failed to activate or to connect. The associated error message can be retrieved
	 * @param event Encapsulates information describing the change
	 */
	public void onErrorOccured(ServerEvent event) {
		Connector connector = event.getConnector();
		try {
			// An error of the server as a whole comes without a connector
			RemoteConnectorImpl remoteConnector = connector != null ? (RemoteConnectorImpl) getConnector(connector) : null;
			// With a proxy, the message goes out tied to that connector; otherwise it goes out as
			// a server-wide message.
			String message = event.getErrorMessage();
			if (remoteConnector != null) {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, remoteConnector, message));
			}
			else {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, message));
			}
		}
		catch (RemoteException e) {
			logger.warning(e.getMessage());
		}
	}

	/**
	 * Invoked when a connector has been added to the connector pool
	 * @param event Encapsulates information describing the change
	 */
	public void onConnectorAdded(ServerEvent event) {
		Connector connector = event.getConnector();
		try {
			// This will really add a connector to local cache
			RemoteConnectorImpl remoteConnector = (RemoteConnectorImpl) getConnector(connector);
			// Clients are notified even when the manager has no connector of that name; the proxy
			// in the event is then null.
			notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_CONNECTORADDED, remoteConnector));
		}
		catch (RemoteException e) {
			try {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Remote proxy of connector " + connector.getName() + " is not added to pool of remote proxies: " + e.getMessage()));
			}
			catch (RemoteException ex) {
				logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * Invoked when a connector has been updated
	 * @param event Encapsulates information describing the change
	 */
	public void onConnectorUpdated(ServerEvent event) {
		Connector connector = event.getConnector();
		try {
			RemoteConnectorImpl remoteConnector = (RemoteConnectorImpl) getConnector(connector);
			// The proxy is pointed at the event's connector before clients are told of the update.
			if (remoteConnector != null) {
				// Update the connector wrapped by the remote proxy
				remoteConnector.setConnector(connector);
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_CONNECTORUPDATED, remoteConnector));
			}
		}
		catch(RemoteException e) {
			try {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Connector " + connector.getName() + " has not updated its remote proxy: " + e.getMessage()));
			}
			catch (RemoteException ex) {
				logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * Invoked when a connector has been removed to the connector pool
	 * @param event Encapsulates information describing the change
	 */
	public void onConnectorRemoved(ServerEvent event) {
		Connector connector = event.getConnector();
		try {
			// This will really remove a connector from local cache
			// Send now such info to clients
			RemoteConnectorImpl remoteConnector = removeConnector(connector);
			// The proxy is removed under the connector's current name. If none was pooled, clients
			// still get the event, with a null proxy.
			notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_CONNECTORREMOVED, remoteConnector));
		}
		catch (RemoteException e) {
			try {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Remote proxy of connector " + connector.getName() + " is not removed from remote proxy pool: " + e.getMessage()));
			}
			catch (RemoteException ex) {
				logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * Called in case of reinitializing when configuration is updated
	 * @param event Encapsulates information describing the change
	 */
	public void onConfigurationUpdated(ServerEvent event) {
		try {
			// Replaces every pooled proxy, so updates and clones made through earlier proxies are
			// rejected afterwards.
			setConnectors(connectorManager.getConnectors());
			notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_CONFIGURATIONUPDATED));
		}
		catch (RemoteException e) {
			logger.warning(e.getMessage());
		}
	}

	/**
	 * Invoked when an application has been started
	 * @param event Encapsulates information describing the change
	 */
	public void onApplicationStarted(ServerEvent event) {
		Connector connector = event.getConnector();
		Application application = event.getApplication();
		Connection connection = event.getConnection();
		try {
			RemoteConnectorImpl remoteConnector = (RemoteConnectorImpl) getConnector(connector);
			RemoteConnection remoteConnection = remoteConnector.getConnection(connection.getId());
			RemoteApplicationImpl remoteApplication = new RemoteApplicationImpl(remoteCallPort, application);
			// remoteObjectCache is keyed by the local Application object. getApplication and the
			// status and completion callbacks look it up by that same object.
			remoteObjectCache.put(application, remoteApplication);
			notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_APPLICATIONSTARTED, remoteConnector, remoteConnection, remoteApplication));
		}
		catch(RemoteException e) {
			try {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Application of connector " + connector.getName() + " has not updated its remote proxy state: " + e.getMessage()));
			}
			catch (RemoteException ex) {
				logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * Invoked when an application has changed its status (e.g. Idle, Busy, etc.)
	 * @param event Encapsulates information describing the change
	 */
	public void onApplicationStatusUpdated(ServerEvent event) {
		Connector connector = event.getConnector();
		Application application = event.getApplication();
		Connection connection = event.getConnection();
		try {
			RemoteConnectorImpl remoteConnector = (RemoteConnectorImpl) getConnector(connector);
			RemoteConnection remoteConnection = remoteConnector.getConnection(connection.getId());
			RemoteApplicationImpl remoteApplication = (RemoteApplicationImpl) remoteObjectCache.get(application);
			// Reuses the cached proxy and points it at the event's application. If no proxy was
			// cached, one is created and cached here.
			if (remoteApplication != null) {
				remoteApplication.setApplication(application);
			} else {
				remoteApplication = new RemoteApplicationImpl(remoteCallPort, application);
				remoteObjectCache.put(application, remoteApplication);
			}
			notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_APPLICATIONSTATUSUPDATED, remoteConnector, remoteConnection, remoteApplication));
		}
		catch(RemoteException e) {
			try {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Application of connector " + connector.getName() + " has not updated its remote proxy status: " + e.getMessage()));
			}
			catch (RemoteException ex) {
				logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * Invoked when an application has completed its job
	 * @param event Encapsulates information describing the change
	 */
	public void onApplicationCompleted(ServerEvent event) {
		Connector connector = event.getConnector();
		Application application = event.getApplication();
		Connection connection = event.getConnection();
		try {
			RemoteConnectorImpl remoteConnector = (RemoteConnectorImpl) getConnector(connector);
			RemoteConnection remoteConnection = remoteConnector.getConnection(connection.getId());
			// A fresh proxy is built for the event while the cached one is dropped, so
			// getApplication no longer finds this application after completion.
			RemoteApplicationImpl remoteApplication = new RemoteApplicationImpl(remoteCallPort, application);
			remoteObjectCache.remove(application);
			notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, RemoteServerEvent.EVENT_APPLICATIONCOMPLETED, remoteConnector, remoteConnection, remoteApplication, event.getErrorMessage()));
		}
		catch(RemoteException e) {
			try {
				notifyRemoteServerEvent(new RemoteServerEventImpl(remoteCallPort, "Application of connector " + connector.getName() + " has not updated its remote proxy state: " + e.getMessage()));
			}
			catch (RemoteException ex) {
				logger.warning(ex.getMessage());
			}
		}
	}

	private void notifyRemoteServerEvent(RemoteServerEventImpl event) {
		eventDispatcher.dispatchEvent(event);
	}

	/**
	 * Invoked by the Listener Connection Tracer to indicate that remote client RemoteServiceListener has disconnected
	 * @param listener remote listener to be removed
	 */
	public void onRemoteEventListenerDisconnected(RemoteServerListener listener) {
		try {
			// Goes through removeRemoteEventListener, so a listener that is already gone is
			// ignored.
			removeRemoteEventListener(listener);
		}
		catch (RemoteException e) {
			logger.warning(e.getMessage());
		}
	}

	public RemoteObjId getRemoteObjectIdentifierById(ObjID id) {
		// Resolves only objects still in the temp pool, that is, objects created for clients that
		// were not yet added or released. Returns null otherwise.
		return (RemoteObjId) tempRemoteObjectPool.get(id);
	}

	void releaseRemoteReference(RemoteObjId obj)
	{
		// Null is ignored and any failure is swallowed, so releasing twice or releasing an unknown
		// object has no effect.
		if (obj != null) {
			try {
				tempRemoteObjectPool.remove(obj.getId());
			}
			catch (Exception e) {
			}
		}
	}

	/**
		Command line parameters:
		argv[0] must be configuration file
		argv[1] "service" (if started as a service)
	*/
	public static void main(String[] argv) {
		// Without a configuration file argument, only the usage text is logged and the program
		// returns.
		if (argv.length < 1) {
			//no configuration file specified as command line parameter
			logger.info (ConnectorManager.getInstance().getAppDisplayName() + " : Usage:  java -cp <classpath> RemoteConnectorManagerImpl <configuration file name>");
			return;
		}

		RemoteConnectorManagerImpl server = null;
		ConnectorManager connectorManager = null;

		try {
			server = RemoteConnectorManagerImpl.getInstance();

			// Initialize Connection Services
			server.initialize(argv[0]);
			connectorManager = RemoteConnectorManagerImpl.getInstance().getConnectorManager();
		}
		catch (Exception e) {
			logger.severe (e.getMessage());
			// Any startup failure ends the JVM with status -1.
			System.exit(-1);
		}

		if (argv.length >= 2 &&
			argv[1].equalsIgnoreCase("service"))
		{
			//running as a daemon or nt service
			Thread thread = Thread.currentThread();
			try {
				// The current thread is always alive while it runs this loop, so the loop ends
				// only when the thread is interrupted. It keeps main from returning and logs every
				// 5 seconds.
				while (thread.isAlive()) {
					//sleep 5 seconds
					logger.fine ("Server alive");
					Thread.sleep (5000L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return;
		}

		// Console mode: CMD hands the console to the command dialog and EXIT shuts the server
		// down. All other lines are ignored.
		BufferedReader reader = new BufferedReader (new InputStreamReader (System.in));


		//read input
		for (;;) {
			try {
				// At end of input readLine returns null. The exception from comparing it is caught
				// below and ends the loop without calling shutdown.
				String line = reader.readLine();
				if (line.compareToIgnoreCase("CMD") == 0) {
					connectorManager.runCommandDialog (System.in, System.out);
				}
				else if (line.compareToIgnoreCase("EXIT") == 0) {
					server.shutdown();
					logger.info (connectorManager.getAppDisplayName() + " is completed");
					break;
				}
			}
			catch (Exception e) {
				logger.warning (e.getMessage());
				e.printStackTrace();
				// Any exception ends the console loop, not only end of input.
				break;
			}
		}
	}


	/**
		Creates an RmiRegistry on the specific registry port. Does nothing if the
		registry already exists. Port -1 means the default registry port.
	*/
	protected static void createRmiRegistry (int port)
		throws ServerException
	{
		try {
			// -1 selects the standard registry port, 1099.
			if (port == -1) {
				port = Registry.REGISTRY_PORT;
			}
			// An ExportException, raised for example when the port is already in use, is ignored.
			// Other remote failures become a ServerException that names the port.
			LocateRegistry.createRegistry (port);
		}
		catch (ExportException ee) {
			//already exists; ignore
		}
		catch (RemoteException re) {
			throw new ServerException (re + ": Could not create registry at port " + port);
		}
	}

	/**
	 * Keyed by connector name, with RemoteConnectorImpl proxies as values. It is rebuilt by
	 * setConnectors, extended by getConnector and trimmed by onConnectorRemoved and
	 * updateConnector renames.
	 */
	private Hashtable connectorPool = new Hashtable();//remote connectors & its underlying connector proxies
	/**
	 * Keyed by ObjID. It holds objects created for clients but not yet added to the manager, until
	 * addConnector, updateConnector or releaseRemoteReference removes them.
	 */
	private Hashtable tempRemoteObjectPool = new Hashtable();
	/**
	 * Keyed by the local Application object, with its RemoteApplicationImpl as value. It is filled
	 * and emptied by the application callbacks.
	 */
	private Hashtable remoteObjectCache = new Hashtable();//underlying, non-remote objects and remote proxys
	private int controlPort;
	private String registryHost;
	private int registryPort;
	private String serverName;

	/**
	 * Set once by getInstance and never reset, not even by shutdown.
	 */
	private static RemoteConnectorManagerImpl instance = null;
	/**
	 * Static, so it belongs to the class rather than to the instance.
	 */
	private static RemoteConnectorGroupManagerImpl connectorGroupManager;
	private RemoteServerEventDispatcher eventDispatcher = new RemoteServerEventDispatcher();
	private Hashtable<String, RemoteTypeDescriptor> connectorTypes; //types of connector descriptions
	private Hashtable applicationTypes; //types of application descriptions
	private Hashtable protocolTypes;//types of communication protocol descriptions
	private boolean serverListenerConnectionTracerActive = false;//is the thread activated?
	private boolean controlRequestHandlerActive = false;//is the thread activated?
	private static final Logger logger = Logger.getLogger("CS.Manager");
}
