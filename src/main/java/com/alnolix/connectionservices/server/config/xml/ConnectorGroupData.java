package com.alnolix.connectionservices.server.config.xml;

import java.util.Vector;

/**
 * The ConnectorGroupData class is the Castor XML node of a connector group: its name, description, assignment and member connectors.
 */
public class ConnectorGroupData
{
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getAssignment()
	{
		return assignment;
	}

	public void setAssignment(String assignment)
	{
		this.assignment = assignment;
	}

	/**
	 * Gets the references to the member connectors; null for a group without members.
	 */
	public Vector<ConnectorRefData> getConnectorRefs()
	{
		// Returns the stored Vector itself, so changes made through it change this group.
		return connectorRefs;
	}

	public void setConnectorRefs(Vector<ConnectorRefData> connectorRefs)
	{
		// Keeps the given Vector, not a copy; null stands for a group without members.
		this.connectorRefs = connectorRefs;
	}

	private String name;
	private String description;
	private String assignment;
	private Vector<ConnectorRefData> connectorRefs;
}
