package com.alnolix.connectionservices.remote.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ObjID;

/**
 * Gives every exported object an ObjID, so that a stub passed back by a client can be matched to
 * its server-side instance.
 */
public interface RemoteObjId extends Remote {

	/**
	 * Method uniquely identifying the remote object.
	 * Since the object is unreferenced, this id can be used to release
	 * the corresponding object and structures on the remote stub side
	 * 
	 * @return Remote object identifier
	 */
	ObjID getId() throws RemoteException;

}
