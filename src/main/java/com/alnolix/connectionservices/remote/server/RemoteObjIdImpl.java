/*
 * Base RMI object exported on a given port that carries its own fresh ObjID. When RMI reports that
 * no client references remain, unreferenced asks the connector manager to release it and ignores
 * any exception.
 */
package com.alnolix.connectionservices.remote.server;

import java.rmi.RemoteException;
import java.rmi.server.ObjID;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

public class RemoteObjIdImpl extends UnicastRemoteObject implements RemoteObjId, Unreferenced {

	private ObjID id;

	public RemoteObjIdImpl(int remotePort) throws RemoteException {
		super(remotePort);
    	this.id = new ObjID();
    }

	public ObjID getId() throws RemoteException {
		return this.id;
	}


	/* (non-Javadoc)
	 * @see java.rmi.server.Unreferenced#unreferenced()
	 */
	public void unreferenced() {
		try {
			RemoteConnectorManagerImpl.getInstance().releaseRemoteReference(this);
		} catch (Exception e) {
		}
	}
}
