package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.util.IntPropertyHelper;
import com.alnolix.connectionservices.util.PropertyHelper;
import com.alnolix.util.PropertyUtils;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Abstract implementation of multi-connected connectors. A multi-connected
 * connector allows to establish several connections.
 * 
 */
public abstract class MultiConnectedAbstractConnector extends AbstractConnector {

	public static final String PROPERTYNAME_MAX_CONNECTIONS = "Maximum Connections";

	public static final int DEFAULT_MAXCONNECTIONS = 200;

	static private Hashtable<String,PropertyHelper> PROPERTY_HELPERS = new Hashtable();
	static {
		PropertyHelper propertyHelper;
		// Allowed range 0..65535; 0 makes the accepter refuse every connection.
		propertyHelper = new IntPropertyHelper(PROPERTYNAME_MAX_CONNECTIONS, 0, 65535);
		propertyHelper.setDescription("The maximum number of simultaneous connections allowed by connector.");
		propertyHelper.setRequired(false);
		addPropertyHelper(propertyHelper);
	}

	/**
	 * Constructs a new instance of MultiConnectedAbstractConnector
	 */
	public MultiConnectedAbstractConnector() {
	}

	/**
	 * Constructs a new instance with specified name of MultiConnectedAbstractConnector
	 */
	protected MultiConnectedAbstractConnector(String name) {
		super(name);
	}

	/**
	 * Gets upper limit of simultaneous connections allowed by connector.
	 * @return Upper limit of simultaneous connections allowed by connector.
	 */
	public int getMaxConnections() {
		return maxConnections;
	}

	/**
	 * Sets upper limit of simultaneous connections allowed by connector.
	 * @param maxConnections maximum number of simultaneous connections
	 */
	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	/**
	 * Asynchronously listens for connections.
	 */
	protected void listenPort() throws Exception {
		// Each call starts a new accepter thread; closePort() interrupts the old one.
		connectionAccepter = new MultipleConnectionAccepter(this);
		connectionAccepter.start();
	}

	/**
	 * Suspend listens for connections.
	 */
	protected void suspendListening() throws Exception {
		if (!suspended) {
			// Suspending closes the port; resume reopens it and starts a fresh accepter.
			closePort();
			suspended = true;
		}
	}

	/**
	 * Resume listens for connections.
	 */
	protected void resumeListening() throws Exception {
		if (suspended) {
			initPort();
			listenPort();
			suspended = false;
		}
	}

	/**
	 * Waits for an incoming connection.
	 * @return an accepted connection.
	 */
	abstract protected Connection acceptConnection();

	/**
	 * Closes listening.
	 */
	protected void closePort() throws Exception {
		if (connectionAccepter != null) {
			// interrupt() ends the loop only once acceptConnection() returns.
			connectionAccepter.interrupt();
			connectionAccepter = null;
		}
	}

	public Properties getProperties() {
		Properties properties = super.getProperties();
		// Writes the current limit into the properties set returned by the superclass.
		properties.setProperty(PROPERTYNAME_MAX_CONNECTIONS, String.valueOf(maxConnections));
		return properties;
	}

	public void setProperties(Properties properties) {
		super.setProperties(properties);
		// Falls back to the current value, then to 200, when the property is absent or invalid.
		setMaxConnections(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_MAX_CONNECTIONS, getMaxConnections(), DEFAULT_MAXCONNECTIONS));
	}

	public static Hashtable<String,PropertyHelper> getPropertyHelpers() {
		Hashtable<String,PropertyHelper> propertyHelpers = AbstractConnector.getPropertyHelpers();
		// Subclass helpers overwrite base helpers with the same name.
		propertyHelpers.putAll(MultiConnectedAbstractConnector.PROPERTY_HELPERS);
		return propertyHelpers;
	}

	protected static void addPropertyHelper(PropertyHelper propertyHelper) {
		PROPERTY_HELPERS.put(propertyHelper.getName(), propertyHelper);
	}

	protected static void removePropertyHelper(String name) {
		PROPERTY_HELPERS.remove(name);
	}

	private int maxConnections = DEFAULT_MAXCONNECTIONS;
	private MultipleConnectionAccepter connectionAccepter;
}
