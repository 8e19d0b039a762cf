/*
 * Exposes a local connector group manager to RMI clients by forwarding each call to the single
 * manager given at construction. Reads (listing, lookup, contains) pass straight through, so any
 * runtime exception from the manager reaches the caller unwrapped. Mutating calls catch every
 * exception and rethrow it as a RemoteException that carries only the message text. Among the
 * methods shown, update is the only one that also saves the manager's state after applying
 * changes.
 */
package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.server.ConnectorGroup;
import com.alnolix.connectionservices.server.ConnectorGroupManager;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.Hashtable;

public class RemoteConnectorGroupManagerImpl extends UnicastRemoteObject implements RemoteConnectorGroupManager {

	/**
	 * Fixed at construction and never null, since the constructor rejects null before assigning
	 * it.
	 */
	private ConnectorGroupManager connectorGroupManager;

	RemoteConnectorGroupManagerImpl(int remotePort, ConnectorGroupManager connectorGroupManager) throws IllegalArgumentException, RemoteException {
		// The object is exported for RMI on remotePort before the manager is checked; a port of 0
		// lets RMI choose an anonymous port.
		super(remotePort);
		if (connectorGroupManager == null) {
			throw new IllegalArgumentException ("Connector group manager cannot be null");
		}
		this.connectorGroupManager = connectorGroupManager;
	}
	
	
	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#getConnectorGroups()
	 */
	public Hashtable getConnectorGroups() throws RemoteException {
		// Not wrapped in try/catch, so a runtime exception from the manager propagates as it is
		// instead of becoming a RemoteException.
		return connectorGroupManager.getConnectorGroups();
	}

	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#addConnectorGroup(ConnectorGroup)
	 */
	public void addConnectorGroup(ConnectorGroup group) throws RemoteException {
		try {
			this.connectorGroupManager.addConnectorGroup(group);
		} catch (Exception e) {
			// Only the message survives: the original exception type, cause and stack are not
			// passed on, and a null message gives a RemoteException with a null detail.
			throw new RemoteException(e.getMessage());
		}
	}

	
	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#addConnectorGroup(java.lang.String)
	 */
	public ConnectorGroup addConnectorGroup(String name) throws RemoteException {
		try {
			return this.connectorGroupManager.addConnectorGroup(name);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#containsConnectorGroup(java.lang.String)
	 */
	public boolean containsConnectorGroup(String name) throws RemoteException {
		// Like the other reads, this is not wrapped, so manager exceptions are not converted.
		return this.connectorGroupManager.containsConnectorGroup(name);
	}

	
	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#getConnectorGroup(java.lang.String)
	 */
	public ConnectorGroup getConnectorGroup(String name) throws RemoteException {
		return connectorGroupManager.getConnectorGroup(name);
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#removeConnectorGroup(java.lang.String)
	 */
	public ConnectorGroup removeConnectorGroup(String name) throws RemoteException {
		try {
			return this.connectorGroupManager.removeConnectorGroup(name);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#addConnectorToGroup(java.lang.String, java.lang.String)
	 */
	public boolean addConnectorToGroup(String connectorName, String groupName) throws RemoteException {
		try {
			return this.connectorGroupManager.addConnectorToGroup(connectorName, groupName);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#addConnectorToAllGroups(java.lang.String)
	 */
	public void addConnectorToAllGroups(String connectorName) throws RemoteException {
		try {
			this.connectorGroupManager.addConnectorToAllGroups(connectorName);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#removeConnectorFromGroup(java.lang.String, java.lang.String)
	 */
	public boolean removeConnectorFromGroup(String connectorName, String groupName) throws RemoteException {
		try {
			return this.connectorGroupManager.removeConnectorFromGroup(connectorName, groupName);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#removeConnectorFromAllGroups(java.lang.String)
	 */
	public void removeConnectorFromAllGroups(String connectorName) throws RemoteException {
		try {
			this.connectorGroupManager.removeConnectorFromAllGroups(connectorName);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#updateConnectorGroup(ConnectorGroup)
	 */
	public void updateConnectorGroup(ConnectorGroup group) throws RemoteException {
		try {
			this.connectorGroupManager.updateConnectorGroup(group);
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

	
	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnectorGroupManager#update(Collection)
	 */
	public void update(Collection groups) throws RemoteException {
		try {
			// Save runs only if update returns normally, and a failure in either step reaches the
			// client as a RemoteException built from that exception's message.
			this.connectorGroupManager.update(groups);
			this.connectorGroupManager.save();
		} catch (Exception e) {
			throw new RemoteException(e.getMessage());
		}
	}

}
