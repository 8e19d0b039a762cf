package com.alnolix.connectionservices.server.config.xml;

import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.serialportconnector.DirectConnector;

import java.util.Vector;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Handles serial port connectors list in undepended way.
 */
public class SerialPortConnectorsDataHandler extends XMLFieldHandler
{
	/**
	 * Gets list of connectors of specified type following the Castor requirements.
	 */
    public Object getValue(Object object)
    {
		ConnectorsData cData = (ConnectorsData)object;
		// Castor calls this to read only the DirectConnector entries out of the shared connector
		// list.
		return this.getConnectors(cData.getConnectors());
    }

	/**
	 * Creates a new direct connector and adds it to the parent connectors data.
	 */
    public Object newInstance(Object parent)
    {
		// Castor calls this while reading; the new connector is added to the parent list before
		// its fields are filled in.
		ConnectorsData cData = (ConnectorsData)parent;
		DirectConnector connector = new DirectConnector();
		cData.addConnector(connector);
		return connector;
	}

	/**
	 * Gets list of connectors of specified type.
	 */
	private Vector<DirectConnector> getConnectors(Vector<AbstractConnector> connectorList)
	{
		if (connectorList != null)
		{
			AbstractConnector connector;
			Vector<DirectConnector> connectors = new Vector<DirectConnector>();
			for (int i = 0; i < connectorList.size(); i++)
			{
				connector = connectorList.get(i);
				if (connector instanceof DirectConnector)
				{
					connectors.add((DirectConnector)connector);
				}
			}
			return connectors;
		}
		// A null connector list gives null rather than an empty Vector.
		return null;
	}
}
