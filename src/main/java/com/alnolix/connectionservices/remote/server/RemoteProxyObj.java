/*
 * Adds to the RMI base object a reference to the local object it stands for. getId is overridden
 * to return a second ObjID created in this constructor, so clients see this id rather than the one
 * made by the superclass.
 */
package com.alnolix.connectionservices.remote.server;

import java.rmi.RemoteException;
import java.rmi.server.ObjID;

public class RemoteProxyObj extends RemoteObjIdImpl {

	private Object localInstance;
    private ObjID id;

    public RemoteProxyObj(int remotePort, Object localInstance) throws RemoteException {
		super(remotePort);
    	this.localInstance = localInstance;
    	this.id = new ObjID();
    }


	/**
	 * @return Local instance
	 */
	public Object getLocalInstance() {
		return this.localInstance;
	}

	
	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteObjId#getId()
	 */
	@Override
	public ObjID getId() throws RemoteException {
		return this.id;
	}


	/* (non-Javadoc)
	 * @see java.rmi.server.Unreferenced#unreferenced()
	 */
	@Override
	public void unreferenced() {
		try {
			// Any failure during release is discarded; unreferenced declares no checked exceptions
			// to pass it on.
			RemoteConnectorManagerImpl.getInstance().releaseRemoteReference(this);
		} catch (Exception e) {
		}
	}
}
