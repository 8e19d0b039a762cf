/*
 * Declares remote management of named connector groups: listing them, adding, looking up and
 * removing them by name, adding or removing a connector by name in one group or in all groups, and
 * replacing one group or the whole set. ConnectorGroup objects themselves travel across the remote
 * call as arguments and results. The add and remove methods for a single group return a boolean
 * result.
 */
package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.server.ConnectorGroup;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;

public interface RemoteConnectorGroupManager extends Remote
{
	Hashtable getConnectorGroups() throws RemoteException;
	
	void addConnectorGroup(ConnectorGroup group) throws RemoteException;
	ConnectorGroup addConnectorGroup(String groupName) throws RemoteException;
	boolean containsConnectorGroup(String groupName) throws RemoteException;
	ConnectorGroup getConnectorGroup(String groupName) throws RemoteException;
	ConnectorGroup removeConnectorGroup(String groupName) throws RemoteException;
	
    boolean addConnectorToGroup(String connectorName, String groupName) throws RemoteException;
	void addConnectorToAllGroups(String connectorName) throws RemoteException;
    
    boolean removeConnectorFromGroup(String connectorName, String groupName) throws RemoteException;
	void removeConnectorFromAllGroups(String connectorName) throws RemoteException;
	
	void updateConnectorGroup(ConnectorGroup group) throws RemoteException;
	
	/**
	 * Takes an untyped Collection; the caller must supply the element type the implementation
	 * expects.
	 */
	void update(Collection groups) throws RemoteException;
}
