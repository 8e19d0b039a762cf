/*
 * Declares the remote view of a communication protocol: editable name, description, mode and
 * config, plus loading and saving property files named by the client, a text summary, and a reset
 * that re-reads the wrapped protocol.
 */
package com.alnolix.connectionservices.remote.server;

import java.rmi.RemoteException;
import java.util.Properties;

public interface RemoteCommProtocol extends RemoteObjId
{
	public String getClassName() throws RemoteException;
	public String getType() throws RemoteException;
	
	public String getName() throws RemoteException;
	public void setName(String name) throws RemoteException;
	public String getDescription() throws RemoteException;
	public void setDescription(String description) throws RemoteException;
	public String getMode() throws RemoteException;
	public void setMode(String mode) throws RemoteException;
	public String getConfig() throws RemoteException;
	public void setConfig(String config) throws RemoteException;

	/**
	 * fileName is resolved on the server side, not in the client's file system.
	 */
	public Properties loadProperties(String fileName) throws RemoteException;
	public void saveProperties(Properties properties, String fileName) throws RemoteException;
	
	public String getInfo() throws RemoteException;
	
	public void reset() throws RemoteException;
}
