package com.alnolix.connectionservices.remote.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Declares read-only remote access to one connection: id, timestamp, owning connector, properties
 * and a text summary.
 */
public interface RemoteConnection extends Remote
{
	public long getId() throws RemoteException;
	public long getTimestamp() throws RemoteException;
	public RemoteConnector getConnector() throws RemoteException;
	public Properties getProperties() throws RemoteException;
	public String getInfo() throws RemoteException;
}
