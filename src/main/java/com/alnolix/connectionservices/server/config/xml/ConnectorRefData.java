package com.alnolix.connectionservices.server.config.xml;

/**
 * The ConnectorRefData class is the Castor XML node that refers to a member connector of a group by its name.
 */
public class ConnectorRefData
{
	/**
	 * Gets the name of the connector.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the name of the connector.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Null until set; nothing here checks for an empty or unknown name.
	 */
	private String name;
}
