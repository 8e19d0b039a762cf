package com.alnolix.connectionservices.server.config.xml;

import java.util.Vector;

/**
 * The ConnectorGroupsData class is a wrapper for the Vector of ConnectorGroupData and the Castor XML node that contains streams of connector groups.
 */
public class ConnectorGroupsData
{
	/**
	 * Constructor.
	 */
	public ConnectorGroupsData()
	{
	}

	/**
	 * Gets the connector groups data.
	 */
	public Vector<ConnectorGroupData> getConnectorGroups()
	{
		return connectorGroups;
	}

	/**
	 * Sets the connector groups data.
	 */
	public void setConnectorGroups(Vector<ConnectorGroupData> connectorGroups)
	{
		this.connectorGroups = connectorGroups;
	}

	/**
	 * Starts as an empty Vector, but setConnectorGroups can store null, so callers check for null.
	 */
	private Vector<ConnectorGroupData> connectorGroups = new Vector<ConnectorGroupData>();
}
