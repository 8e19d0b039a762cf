/*
 * Presents a local connector to RMI clients as an editable snapshot. setConnector copies the
 * connector's name, display name, mode, destination, description, activable flag, properties,
 * application and protocols into fields, wrapping the application and each protocol in its own
 * remote object on the same port. Client setters change only these copies. applyChanges writes
 * them back under the connector's lock, and reset, or a failed apply, copies the connector's state
 * again. Connection stubs are held in a separate Vector that addConnection, removeConnection and
 * refreshConnections maintain, guarded by synchronizing on that Vector itself.
 */
package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.application.Application;
import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.Connection;
import com.alnolix.connectionservices.connector.Connector;
import com.alnolix.connectionservices.protocol.CommProtocol;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Through RemoteProxyObj, getLocalInstance returns the connector passed to the constructor and
 * getId returns this wrapper's ObjID.
 */
public class RemoteConnectorImpl extends RemoteProxyObj implements RemoteConnector {

	// Local connector instance
	private AbstractConnector connector;

	// Connector type
	private String type;

	// Connector name
	private String name;

	// Connector displayed name, user friendly display name
	private String displayName;

	// Connector modes, server (bit 1), client (bit 2) or both.
	protected int mode;

	// Connection destination
	protected String destination;

	// Connector description
	private String description;

	// Activable flag
	private boolean activable;

	// Connector initialization date
	private Date initializationDate;

	// protocols used by connector
	private Vector protocols;

	// Application used by connector
	private RemoteApplicationImpl application;

	// Connector properties
	private Properties properties;

	// Connections list
	private Vector connections;
	
	// Reference to RMI remote port number
	private int RMIRemotePort;

	// Textual information text
	private String info;
	
	/**
	 * @param connector connector proxy for which a remote stub will be created
	 */
	public RemoteConnectorImpl(int remotePort, Connector connector) throws RemoteException {
		super(remotePort, connector);
		// Must be set before setConnector, which exports the protocol and application wrappers on
		// this port.
		this.RMIRemotePort = remotePort;
		setConnector(connector);
	}

	/**
	 * @return the connector
	 */
	public Connector getConnector() {
		return connector;
	}

	
	/**
	 * @param connector the connector to set
	 */
	public void setConnector(Connector connector) throws RemoteException {
		
		// A Connector that is not an AbstractConnector throws ClassCastException here, before any
		// cached field changes.
		this.connector = (AbstractConnector) connector;
		
		// At construction this runs while every other field is still unset, so the manager sees a
		// wrapper with no name, mode or protocols yet.
		this.type = RemoteConnectorManagerImpl.getInstance().getConnectorType(this);
		this.name = connector.getName();
		this.displayName = connector.getDisplayName();
		this.mode = connector.getMode();
		this.destination = connector.getDestination();
		this.description = connector.getDescription();
		this.activable = connector.isActivable();
		this.initializationDate = connector.getInitializationDate();
		Application app = connector.getApplication();
		if (app != null) {
			// setApplication(Application) reuses an existing application wrapper, so clients
			// already holding that remote object keep a valid reference.
			setApplication(app);
		}
		else {
			this.application = null;
		}
		this.properties = connector.getProperties();
		this.info = connector.toString();
		Vector p = connector.getProtocols();
		// When the connector has no protocols, the previous protocol list is left unchanged;
		// otherwise every call builds new protocol wrappers, and earlier ones drop out of the
		// list.
		if (p != null) {
			int size = p.size();
			// Order matter at protocols level
			this.protocols = new Vector(size);
			for (int i = 0; i < size; i++) {
				this.protocols.add(new RemoteCommProtocolImpl(this.RMIRemotePort, (CommProtocol) p.get(i)));
			}
		}
		// Runs last, so the connection stubs are created against a fully filled wrapper.
		refreshConnections();
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getClassName()
	 */
	public String getClassName() throws RemoteException {
		// Read live from the local connector, not from the cached fields.
		return this.connector.getClass().getName();
	}

	
	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getType()
	 */
	public String getType() throws RemoteException {
		return this.type;
	}

	
	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getName()
	 */
	public String getName() throws RemoteException {
		return this.name;
	}
	
	
	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#setName(java.lang.String)
	 */
	public void setName(String name) throws RemoteException {
		// Changes only the cached copy; applyChanges(false) leaves the connector's own name as it
		// was.
		this.name = name;
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getDisplayName()
	 */
	public String getDisplayName() throws RemoteException {
		return this.displayName;
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#setDisplayName(java.lang.String)
	 */
	public void setDisplayName(String name) throws RemoteException {
		this.displayName = name;
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#isServer()
	 */
	public boolean isServer() throws RemoteException {
		// Bit test on the cached mode: with both the server and client bits set, isServer and
		// isClient both return true.
		if ((this.mode & MODE_SERVER) == MODE_SERVER) {
			return true;
		}
		else {
			return false;
		}
	}
	

	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#setServer(boolean)
	 */
	public void setServer(boolean on) throws RemoteException {
		// Sets or clears only the server bit, so turning the server bit off on a connector in both
		// modes leaves it client-only.
		if (on) {
			this.mode |= MODE_SERVER;
		}
		else {
			this.mode &= ~MODE_SERVER;
		}
	}
	

	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#isClient()
	 */
	public boolean isClient() throws RemoteException {
		if ((this.mode & MODE_CLIENT) == MODE_CLIENT) {
			return true;
		}
		else {
			return false;
		}
	}

	
	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#setClient(boolean)
	 */
	public void setClient(boolean on) throws RemoteException {
		// Same as setServer, but for the client bit; the server bit is untouched.
		if (on) {
			this.mode |= MODE_CLIENT;
		}
		else {
			this.mode &= ~MODE_CLIENT;
		}
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getDestination()
	 */
	public String getDestination() throws RemoteException {
		return this.destination;
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#setDestination(java.lang.String)
	 */
	public void setDestination(String destination) throws RemoteException {
		this.destination = destination;
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getDescription()
	 */
	public String getDescription() throws RemoteException {
		return this.description;
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#setDescription(java.lang.String)
	 */
	public void setDescription(String description) throws RemoteException {
		this.description = description;
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getProperties()
	 */
	public Properties getProperties() throws RemoteException {
		return this.properties;
	}


	public void setProperties(Properties properties) {
		this.properties = properties;
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getPropertyHelpers()
	 */
	public Hashtable getPropertyHelpers() throws RemoteException {
		Hashtable propertyHelpers = null;
		Method method;

		Class c = connector.getClass();
		try {
			method = c.getMethod("getPropertyHelpers");
			// invoke with a null target succeeds only if getPropertyHelpers is static; a missing
			// method, an instance method or a non-Hashtable result all end in the catch and return
			// null.
			propertyHelpers = (Hashtable) method.invoke(null);
		}
		catch (Exception e) {
			//do nothing, meaning, no property helpers are defined
			//for this connector object
		}
		return propertyHelpers;
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getPropertyDependants(java.lang.String)
	 */
	public String[] getPropertyDependants(String name) throws RemoteException {
		// Unlike the cached fields, dependant queries go straight to the local connector.
		return this.connector.getPropertyDependants(name);
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#impactPropertyDependants(java.lang.String, java.lang.String)
	 */
	public Properties impactPropertyDependants(String name, String value) throws RemoteException {
		return this.connector.impactPropertyDependants(name, value);
	}


	public Vector getProtocols() throws RemoteException {
		// Returns the list itself, in order, so changes made through it are what applyChanges
		// later writes to the connector.
		return this.protocols;
	}


	public void setProtocols(Vector protocols) throws RemoteException {
		this.protocols = protocols;
	}


	/**
	 * Vector.add(index, ...) throws ArrayIndexOutOfBoundsException when index is negative or
	 * larger than the current size.
	 */
	public void addProtocol(int index, RemoteCommProtocol protocol) throws RemoteException {
		Object obj;

		if (this.protocols ==  null) {
			this.protocols = new Vector();
		}
		// A local wrapper is stored directly; any other RemoteCommProtocol is resolved to its
		// local wrapper by ObjID through the manager, and ids that do not resolve are silently
		// ignored.
		if (protocol instanceof RemoteCommProtocolImpl) {
			this.protocols.add(index, protocol);
		}
		else {
			obj = RemoteConnectorManagerImpl.getInstance().getRemoteObjectIdentifierById(protocol.getId());
			if (obj != null && obj instanceof RemoteCommProtocolImpl) {
				this.protocols.add(index, obj);
			}
		}
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#addProtocol(com.alnolix.connectionservices.remote.server.RemoteCommProtocol)
	 */
	public void addProtocol(RemoteCommProtocol protocol) throws RemoteException {
		Object obj;

		if (this.protocols ==  null) {
			this.protocols = new Vector();
		}
		if (protocol instanceof RemoteCommProtocolImpl) {
			this.protocols.add(protocol);
		}
		else {
			
			obj = RemoteConnectorManagerImpl.getInstance().getRemoteObjectIdentifierById(protocol.getId());
			if (obj != null && obj instanceof RemoteCommProtocolImpl) {
				this.protocols.add(obj);
			}
		}
	}

    public RemoteCommProtocol addProtocol(int index, String type) throws RemoteException {
        
        RemoteCommProtocol protocol;
        
        if (this.protocols == null) {
            this.protocols = new Vector();
        }
        // The manager creates and wraps the protocol, which is then inserted at index under the
        // same bounds rule as the other indexed add.
        protocol = RemoteConnectorManagerImpl.getInstance().newProtocol(type);
        if (this.protocols == null) {
            this.protocols = new Vector();
        }
        this.protocols.add(index, protocol);
        return protocol;
    }
    

    /* (non-Javadoc)
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#addProtocol(java.lang.String)
     */
    public RemoteCommProtocol addProtocol(String type) throws RemoteException {

		RemoteCommProtocol protocol;

        if (this.protocols == null) {
            this.protocols = new Vector();
        }
		// Appends the manager-created protocol to the end of the list and returns it to the
		// caller.
		protocol = RemoteConnectorManagerImpl.getInstance().newProtocol(type);
        if (this.protocols == null) {
            this.protocols = new Vector();
        }
		this.protocols.add(protocol);
		return protocol;
	}
	
	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#removeProtocol(com.alnolix.connectionservices.remote.server.RemoteCommProtocol)
	 */
	public void removeProtocol(RemoteCommProtocol protocol) throws RemoteException {
		Object obj;

		if (this.protocols != null) {
			if (protocol instanceof RemoteCommProtocolImpl) {
				// Vector.remove uses equals and removes only the first match; removing an absent
				// protocol does nothing.
				this.protocols.remove(protocol);
			}
			else {
				obj = RemoteConnectorManagerImpl.getInstance().getRemoteObjectIdentifierById(protocol.getId());
				if (obj != null && obj instanceof RemoteCommProtocolImpl) {
					this.protocols.remove(obj);
				}
			}
		}
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#removeAllProtocols()
	 */
	public void removeAllProtocols() throws RemoteException {
		if (this.protocols != null) {
			// Empties the list but keeps the Vector, so a later applyChanges gives the connector
			// an empty protocol list rather than leaving its protocols alone.
			this.protocols.removeAllElements();
		}
	}


	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getApplication()
	 */
	public RemoteApplication getApplication() throws RemoteException {
		return this.application;
	}


	public void setApplication(RemoteApplication application) throws RemoteException {
		Object obj;

		if (application instanceof RemoteApplicationImpl) {
			this.application = (RemoteApplicationImpl) application;
		}
		else {
			
			// Resolves the passed object to its local application wrapper by ObjID; an unknown id
			// leaves the current application unchanged.
			obj = RemoteConnectorManagerImpl.getInstance().getRemoteObjectIdentifierById(application.getId());
			if (obj != null && obj instanceof RemoteApplicationImpl) {
				this.application = (RemoteApplicationImpl) obj;
			}
		}
	}


	/* (non-Javadoc)
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#setApplication(java.lang.String)
	 */
	public RemoteApplication setApplication(String type) throws RemoteException {
		// The field is assigned before the null check, so after this exception the wrapper has no
		// application and applyChanges refuses until one is set again.
		this.application = (RemoteApplicationImpl) RemoteConnectorManagerImpl.getInstance().newApplication(type);
		if (this.application == null) {
			throw new RemoteException("Illegal type of apllication \"" + type +
								  	 "\" for connector \"" + this.name +
								  	 "\" is specified");
		}
		return this.application;
	}


	public RemoteApplication setApplication(Application application) throws RemoteException {
		if (this.application != null) {
			// Rewraps the existing application wrapper in place, so remote references to it stay
			// usable.
			this.application.setApplication(application);
		}
		else {
			this.application = new RemoteApplicationImpl(this.RMIRemotePort, application);
		}
		return this.application;
	}


	/* (non-Javadoc)
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#isActivable()
	 */
	public boolean isActivable() throws RemoteException {
		return activable;
	}
	
	
	/**
	 * @param activable the activable to set
	 */
	public void setActivable(boolean activable) throws RemoteException {
		this.activable = activable;
	}


	/**
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#isActive()
	 */
	public boolean isActive() throws RemoteException {
		// Read live from the connector, unlike activable, which is the cached copy.
		return this.connector.isActive();
	}

	/**
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#isConnected()
	 */
	public boolean isConnected() throws RemoteException {
		// Based on the cached connection stubs, not on a query to the connector.
		return getConnectionCount() > 0;
	}

	/**
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getInitializationDate()
	 */
	public Date getInitializationDate() throws RemoteException {
		return initializationDate;
	}


	/* (non-Javadoc)
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getConnectionCount()
	 */
	public int getConnectionCount() throws RemoteException { 
		// A list that was never created counts as zero connections.
		return connections != null ? connections.size() : 0;
	}


	/* (non-Javadoc)
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getConnections()
	 */
	public RemoteConnection[] getConnections() throws RemoteException {
		RemoteConnection[] connections;

		if (this.connections != null) {
			// Allocation and copy happen under the list's lock, so the size cannot change between
			// them; when the list was never created the result is null, not an empty array.
			synchronized (this.connections) {
				connections = new RemoteConnection[this.connections.size()];
				this.connections.toArray(connections);
			}
			return connections;
		}
		else {
			return null;
		}
	}


	/**
	 * Get the remote stub for the connection specified by the identifier
	 * 
	 * @param id connection identifier
	 * @return remote stub for the connection or null if it is not found
	 */
	public RemoteConnection getConnection(long id) throws RemoteException {
		RemoteConnection rc;

		// Reads the field once, so if refreshConnections replaces the Vector during the loop, the
		// loop keeps using the one it locked.
		Vector connections = this.connections;
		if (connections != null) {
			// Iterates under the Vector's own lock, which removeConnection already holds.
			synchronized (connections) {
				for (Iterator i = connections.iterator(); i.hasNext(); ) {
					rc = (RemoteConnection) i.next();
					// Linear scan that returns the first stub with a matching id.
					if (id == rc.getId()) {
						return rc;
					}
				}
			}
		}
		return null;
	}


	/**
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#disconnect(long)
	 */
	public void disconnect(long id) throws RemoteException {
		// An id the connector does not know is a no-op; the disconnect acts on the local
		// connector, not on the stub list.
		Connection connection = this.connector.getConnectionById(id);
		if (connection != null) {
			this.connector.disconnect(connection);
		}
	}


	/**
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#disconnect()
	 */
	public void disconnect() throws RemoteException {
		this.connector.disconnect();
	}


	/**
	 * Add specified connection to the list of remote connection stubs
	 * If there is already a remote connection stub in the list with the
	 * same identifier as the added one, update it with the connection.
	 * 
	 * @see Connection
	 */
	RemoteConnection addConnection(Connection connection) throws RemoteException {
		RemoteConnectionImpl rc;

		// The cast holds because addConnection and refreshConnections only add
		// RemoteConnectionImpl objects. If a stub with id 7 is already listed, it is updated in
		// place; otherwise a new stub is appended.
		rc = (RemoteConnectionImpl) getConnection(connection.getId());
		if (rc == null) {
			if (this.connections == null) {
				this.connections = new Vector();
			}
			rc = new RemoteConnectionImpl(connection, this);
			this.connections.add(rc);
		}
		else {
			rc.setConnection(connection);
		}
		return rc;
	}


	/**
	 * Remove the remote stub of the connection specified by the identifier
	 * 
	 * @param id connection identifier
	 * @return remote stub of disconnected connection or null if it is not found
	 */
	RemoteConnection removeConnection(long id) throws RemoteException {
		RemoteConnection connection;

		if (this.connections != null) {
			synchronized (this.connections) {
				// Java monitors are reentrant, so getConnection's own lock on the same Vector
				// re-enters; holding the lock across lookup and remove keeps other synchronized
				// access from interleaving between them.
				connection = getConnection(id);
				if (connection == null) {
					return null;
				}
				this.connections.remove(connection);
			}
			return connection;
		}
		else {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.alnolix.connectionservices.remote.server.RemoteConnector#getInfo()
	 */
	public String getInfo() throws RemoteException {
		// Text captured from connector.toString() at the last setConnector; the setters do not
		// update it.
		return this.info;
	}

	
	/**
	 * Compares each cached field with the connector's current value. Protocols and connections are
	 * not compared, so an edit that touches only protocols reports false.
	 */
	public boolean isModified() {
		if (!this.connector.getName().equals(this.name)) {
			return true;
		}
		// A null cached display name counts as unchanged, whatever the connector holds.
		if (this.displayName != null && !this.displayName.equals(this.connector.getDisplayName())) {
			return true;
		}
		if (this.connector.getMode() != this.mode) {
			return true;
		}
		// Null-aware in both directions: a null on one side and a non-null on the other counts as
		// a change, and two nulls count as equal.
		if (this.destination != null) {
			if (!this.destination.equals(this.connector.getDestination())) {
				return true;
			}
		}
		else if (this.connector.getDestination() != null) {
			return true;
		}
		if (this.description != null) {
			if (!this.description.equals(this.connector.getDescription())) {
				return true;
			}
		}
		else if (this.connector.getDescription() != null) {
			return true;
		}
		if (this.activable != this.connector.isActivable()) {
			return true;			
		}
		if (!this.properties.equals(this.connector.getProperties())) {
			return true;
		}
		if (this.application != null) {
			// Identity comparison: a different Application instance counts as a change even if it
			// is equal; after that, the wrapper's own unsaved edits are checked.
			if (this.application.getApplication() != this.connector.getApplication()) {
				return true;
			}
			if (this.application.isModified()) {
				return true;
			}
		}
		else if (this.connector.getApplication() != null) {
			return true;
		}
		return false;
	}
	
	
	protected void applyChanges(boolean appliedToName) throws RemoteException {
		Vector v;
		int size;

		// The connector's monitor is held for the whole write-back, including the reset in the
		// catch block.
		synchronized (this.connector) {
			try {
				// An application is required: checked before any field is written to the connector.
				if (this.application == null) {
					throw new RemoteException("Apllication for connector \"" + this.name +
											  	  		"\" is not specified");
				}
				// Passing false writes every other field but leaves the connector's name as it is,
				// even if the cached name differs.
				if (appliedToName) {
					this.connector.setName(this.name);
				}
				this.connector.setDisplayName(this.displayName);
				this.connector.setActivable(this.activable);
				this.connector.setMode(this.mode);
				this.connector.setDestination(this.destination);
				this.connector.setDescription(this.description);
				this.connector.setProperties(this.properties);
				// The application wrapper first writes its own edits into its Application, and
				// that object is then set on the connector.
				this.application.applyChanges();
				this.connector.setApplication(this.application.getApplication());
				if (this.protocols != null) {
					synchronized (this.protocols) {
						size = this.protocols.size();
						v = new Vector(size);
						// Builds a new Vector in the same order as the wrapper list: each protocol
						// wrapper applies its edits before its local protocol is collected, and
						// null entries are skipped. When the wrapper list is null, the connector's
						// protocols are not touched.
						for (int i = 0; i < size; i++) {
							RemoteCommProtocolImpl rcp = (RemoteCommProtocolImpl) this.protocols.get(i);
							if (rcp != null) {
								rcp.applyChanges();
								v.add(rcp.getProtocol());
							}
						}
						this.connector.setProtocols(v);
					}
				}
			}
			catch (Exception e) {
				// Reset remote object in order that front end
				// does not show that updates has been performed
				// if it is not the case.
				setConnector(this.connector);
				throw new RemoteException(e.getMessage());
			}
		}
	}


	/* (non-Javadoc)
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#applyChanges()
	 */
	public void applyChanges() throws RemoteException {
		// The public form always writes the cached name to the connector.
		applyChanges(true);
	}


	/* (non-Javadoc)
     * @see com.alnolix.connectionservices.remote.server.RemoteConnector#reset()
	 */
	public void reset() throws RemoteException {
		// Discards unsaved edits by copying again from the connector, which also rebuilds the
		// protocol wrappers and the connection stubs.
		setConnector(this.connector);
	}


	/**
	 * Refresh the connections list.
	 */
	private void refreshConnections() throws RemoteException {
		
		Connection[] connections = this.connector.getConnections();
		if (connections != null) {
			// The list is replaced only when the connector returns an array; a null result keeps
			// the previous stubs. Every refresh creates new stubs for all connections.
			this.connections = new Vector(connections.length);
			synchronized(this.connections) {
				for (int i = 0; i < connections.length; i++) {
					this.connections.add(new RemoteConnectionImpl(connections[i], this));
				}
			}
		}
	}

}
