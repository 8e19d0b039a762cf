/*
 * Wraps a server event as an RMI remote object that listeners can query for its id, connector,
 * connection, application and error message. Every constructor chains to the (port, id)
 * constructor, which exports the object on the given port before any field is set. The other
 * constructors fill in whichever related objects they receive, and the fields they don't set stay
 * null, so callers of the getters must handle null. Fields are written only during construction.
 */
package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.connector.Connection;
import com.alnolix.connectionservices.connector.Connector;
import com.alnolix.connectionservices.server.ServerEvent;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Event sent from ConnectionServices to client application
 */
public class RemoteServerEventImpl extends UnicastRemoteObject 
                                            implements RemoteServerEvent {


	/**
	 * Event type code, compared against the RemoteServerEvent constants, such as
	 * EVENT_ERROROCCURED for error events.
	 */
	private int 				id;
	private RemoteConnector 	connector;
	private RemoteConnection 	connection;
	private RemoteApplication   application;

	/**
	 * super(port) exports this object for remote calls on that port; a port of 0 lets RMI choose
	 * one.
	 */
	public RemoteServerEventImpl(int port, int id) throws RemoteException {
		super(port);
		this.id = id; 
	}

	public RemoteServerEventImpl(int port, ServerEvent event) throws RemoteException {
		this(port, event.getId());
		
		Connector cr = event.getConnector();
		// A connection is wrapped only when a connector exists, because RemoteConnectionImpl is
		// built around the wrapped connector.
		if(cr!=null) {
			connector = new RemoteConnectorImpl(port, cr);
			Connection cn = event.getConnection();
			if(cn!=null)
				connection = new RemoteConnectionImpl(cn, connector);
		}
		message = event.getErrorMessage();
	}
	
	public RemoteServerEventImpl(int port, int id, RemoteConnector rcr) throws RemoteException {
		this(port, id);
		
		connector = rcr;
	}

	public RemoteServerEventImpl(int port, int id, RemoteConnection rcn)throws RemoteException {
		this(port, id);
		
		// The connector is read from the connection itself, so the two always belong together.
		connector = rcn.getConnector();
		connection = rcn;
	}

	public RemoteServerEventImpl(int port, int id, RemoteConnector rcr, long connectionId)throws RemoteException {
		this(port, id);

		connector = rcr;
		// Linear search by id. If the array is null or no id matches, connection stays null while
		// connector is still set.
		RemoteConnection[] rcns = rcr.getConnections();
		if(rcns!=null)
			for(int i=0; i<rcns.length; i++) {
				RemoteConnection rcn = rcns[i];
				if(connectionId == rcn.getId()) {
					connection = rcn;
					break;
				}
			}
	}

	public RemoteServerEventImpl(int port, int id, RemoteConnector rcr, RemoteConnection rcn, RemoteApplication ra, String message)throws RemoteException {
		this(port, id);
		
		connector = rcr;
		connection = rcn;
		application = ra;
		this.message = message;
	}

	public RemoteServerEventImpl(int port, int id, RemoteConnector rcr, RemoteConnection rcn, RemoteApplication ra)throws RemoteException {
		this(port, id, rcr, rcn, ra, null);
	}

	public RemoteServerEventImpl(int port, String errorMessage) throws RemoteException {
		// Error events always get the EVENT_ERROROCCURED id.
		this(port, EVENT_ERROROCCURED);
		this.message = errorMessage;
	}

	public RemoteServerEventImpl(int port, RemoteConnector rcr, String errorMessage) throws RemoteException {
		this(port, errorMessage);
		this.connector = rcr;
	}

	// Interface RemoteServerEvent

	/**
	 * Returns identifier of event.
	 * @return int
	 * @throws RemoteException
	 */
	public int getId() throws RemoteException {
		return id;
	}


	/**
	 * Returns an instance of the <tt>RemoteConnector</tt>.
	 * @return RemoteConnector
	 * @see RemoteConnector
	 * @throws RemoteException
	 */
	public RemoteConnector getConnector() throws RemoteException{
		return connector; 
	}

	
	/**
	 * Returns an instance of the <tt>RemoteConnection</tt>.
	 * @return RemoteConnection
	 * @see RemoteConnection
	 * @throws RemoteException
	 */
	public RemoteConnection getConnection() throws RemoteException{
		return connection; 
	}	


	/**
	 * Returns an instance of the <tt>RemoteApplication</tt>
	 * @return RemoteApplication
	 * @see RemoteApplication
	 * @throws RemoteException
	 */	
	public RemoteApplication getApplication() throws RemoteException{
		return application; 
	}	

	/**
	 * Returns detailed error message.
	 * @return String
	 * @throws RemoteException
	 */
	public String getErrorMessage() throws RemoteException {
		return message; 
	}

	/**
	 * Its null initializer runs inside the (port, id) constructor before the chained constructors
	 * assign message, so it never overwrites a message passed in.
	 */
	private String message = null;
}
