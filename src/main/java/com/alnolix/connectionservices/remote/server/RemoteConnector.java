/*
 * Declares the remote view of a connector: identity and descriptive fields, server and client
 * roles, properties, an ordered list of protocols, one attached application, activation and
 * connection state, and access to its live connections by id. The overloads taking a type string
 * create the protocol or application on the server and return its remote handle. The overloads
 * taking a handle attach an object the client already holds.
 */
package com.alnolix.connectionservices.remote.server;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public interface RemoteConnector extends RemoteObjId, RemotePropertyDependent
{
	/**
	 * MODE_BOTH is 3, which is MODE_SERVER | MODE_CLIENT, so these values can be tested as bits.
	 */
	public static final int MODE_NONE		= 0;
	public static final int MODE_SERVER		= 1;
	public static final int MODE_CLIENT		= 2;
	public static final int MODE_BOTH		= 3;
	
	public String getClassName() throws RemoteException;
	public String getType() throws RemoteException;
	
    public String getName() throws RemoteException;
    public void setName(String name) throws RemoteException;
	public String getDisplayName() throws RemoteException;
    public void setDisplayName(String displayName) throws RemoteException;
	public boolean isServer() throws RemoteException;
	public void setServer(boolean server) throws RemoteException;
	public boolean isClient() throws RemoteException;
	public void setClient(boolean client) throws RemoteException;
	public String getDestination() throws RemoteException;
	public void setDestination(String destination) throws RemoteException;
	public String getDescription() throws RemoteException;
	public void setDescription(String description) throws RemoteException;
	public Properties getProperties() throws RemoteException;
	public void setProperties(Properties properties) throws RemoteException;
	public Hashtable getPropertyHelpers() throws RemoteException;

    public Vector getProtocols() throws RemoteException;
    /**
     * The int index gives the position in the protocol list; the overloads without it take no
     * position.
     */
    public void addProtocol(int index, RemoteCommProtocol protocol) throws RemoteException;
    public void addProtocol(RemoteCommProtocol protocol) throws RemoteException;
    public RemoteCommProtocol addProtocol(int index, String type) throws RemoteException;
    public RemoteCommProtocol addProtocol(String type) throws RemoteException;
    public void removeProtocol(RemoteCommProtocol protocol) throws RemoteException;
    public void removeAllProtocols() throws RemoteException;

    public RemoteApplication getApplication() throws RemoteException;
    public void setApplication(RemoteApplication application) throws RemoteException;
    public RemoteApplication setApplication(String type) throws RemoteException;
	    
    public boolean isActivable() throws RemoteException;
    public void setActivable(boolean activable) throws RemoteException;
    public boolean isActive() throws RemoteException;
    public boolean isConnected() throws RemoteException;

    public Date getInitializationDate() throws RemoteException;

	public int getConnectionCount() throws RemoteException;
    public RemoteConnection[] getConnections() throws RemoteException;
    public RemoteConnection getConnection(long connectionId) throws RemoteException;    
    /**
     * One overload takes a connection id from getConnections and acts on that connection; the
     * other takes no id.
     */
    public void disconnect(long connectionId) throws RemoteException;
    public void disconnect() throws RemoteException;
    
    public String getInfo() throws RemoteException;
    
    public void reset() throws RemoteException;
}
