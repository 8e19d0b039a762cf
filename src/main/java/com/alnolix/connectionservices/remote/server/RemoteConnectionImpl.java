/*
 * Exposes a server Connection remotely as a snapshot. setConnection copies the id, timestamp,
 * properties and toString text into fields, and every remote getter returns those copies rather
 * than querying the connection. The owning RemoteConnector is supplied by the caller and is never
 * derived from the connection. Calling setConnection again refreshes the snapshot.
 */
package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.connector.Connection;
import com.alnolix.connectionservices.connector.ConnectionImpl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

public class RemoteConnectionImpl extends UnicastRemoteObject 
	implements RemoteConnection
{
	public RemoteConnectionImpl(Connection connection, RemoteConnector connector) throws RemoteException
	{
        // Exports this object for remote calls before any fields are set.
        super();
        
        this.connector = connector;
        
		setConnection(connection);
	}

	public void setConnection(Connection connection)
	{
		// The cast requires a ConnectionImpl; any other Connection fails with ClassCastException.
		this.connection = (ConnectionImpl)connection;

        this.id = connection.getId();
        this.timestamp = connection.getTimestamp();
        this.properties = connection.getProperties();
        
        // Frozen at this point, so getInfo does not follow later changes until setConnection is
        // called again.
        this.info = connection.toString();
	}
	
	public ConnectionImpl getConnection()
	{
		return connection;
	}
	
	public long getId() throws RemoteException
	{
		return id;
	}

	public long getTimestamp() throws RemoteException
	{
		return timestamp;
	}
	
	public RemoteConnector getConnector() throws RemoteException
	{
		return connector;
	}

	public Properties getProperties() throws RemoteException
	{
		return properties;
	}

	public String getInfo() throws RemoteException
	{
		return info;
	}
	
	private ConnectionImpl connection;

    private long id;
	private long timestamp;
	private Properties properties;
	private RemoteConnector connector;
	
	private String info;
}
