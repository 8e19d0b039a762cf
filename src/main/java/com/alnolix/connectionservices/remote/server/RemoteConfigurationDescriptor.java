package com.alnolix.connectionservices.remote.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Declares read-only remote access to a configuration's name, description and location.
 */
public interface RemoteConfigurationDescriptor extends Remote, RemoteObjId
{
	public String getName() throws RemoteException;
	public String getDescription() throws RemoteException;
	public String getLocation() throws RemoteException;
}
