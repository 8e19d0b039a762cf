package com.alnolix.connectionservices.connector.socketconnector;

import com.alnolix.connectionservices.connector.ConnectionImpl;
import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.NetworkInfo;

/**  
 * Connection of the socket connector that wraps a jcomm connection and
 * exposes its local and remote addresses as connection properties.
 */
public class SocketConnection extends ConnectionImpl
{
	
	/**
	 * Connection constructor.
	 *
	 * @param connector the connector that creates the connection
	 * @param jcommConnection the jcomm connection used for this connection
	 *
	 * @throws CommException if the network information can not be retrieved
	 */
	public SocketConnection(SocketConnector connector, Connection jcommConnection) throws com.alnolix.de.jcomm.CommException {
	    // The third argument to the superclass constructor is passed as null; the properties set
	    // below come only from the jcomm network info.
	    super(connector, jcommConnection, null);
    	
        NetworkInfo info = new NetworkInfo();
        // The network info is filled in by the jcomm connection; a CommException here aborts
        // construction of the wrapper.
        jcommConnection.getNetworkInfo(info);
        // The local address is stored under "Description" and the remote address under
        // "InetAddress", not under matching names.
        getProperties().setProperty(PROPERTY_DESCRIPTION, info.getLocalAddress());
        getProperties().setProperty("InetAddress", info.getRemoteAddress());
	}


}
