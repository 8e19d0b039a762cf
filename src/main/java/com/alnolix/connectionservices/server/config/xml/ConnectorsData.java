package com.alnolix.connectionservices.server.config.xml;

import com.alnolix.connectionservices.connector.AbstractConnector;

import java.util.Vector;

/**
 * The ConnectorsData class is a wrapper for the Vector of terminal connectors and the Castor XML node that contains streams of the interface data.
 */
public class ConnectorsData
{
	/**
	 * Constructor.
	 */
	public ConnectorsData()
	{
	}

	/**
	 * Adds the data of a connector to the vector of connector data objects.
	 */
	public void addConnector(AbstractConnector connector)
	{
		// Relies on connectorList being non-null; after setConnectors(null) this throws
		// NullPointerException.
		connectorList.add(connector);
	}

	/**
	 * Gets the list of the connectors.
	 */
	public Vector<AbstractConnector> getConnectors()
	{
		return connectorList;
	}

	/**
	 * Sets the list of the connectors.
	 */
	public void setConnectors(Vector<AbstractConnector> connectors)
	{
		// The given Vector is stored as is, not copied, and null is accepted.
		connectorList = connectors;
	}

	protected Vector<AbstractConnector> connectorList = new Vector<AbstractConnector>();
}
