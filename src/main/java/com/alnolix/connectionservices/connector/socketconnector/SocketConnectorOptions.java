package com.alnolix.connectionservices.connector.socketconnector;

/**
 * This interface describes prototypes of custom properties for TCP/IP socket 
 * connectors.  
 * 
 */
public interface SocketConnectorOptions 
{
    /** The default time interval used to await for incoming data in nonblocking 
     *  mode connection operations. */
    public static final int DEFAULT_DELAY = 10;
    /** The default port number the socket is listening on. */
    public static final int DEFAULT_PORT = 0;
    /**  The default maximum length of the incoming connections requests queue. */
    public static final int DEFAULT_BACKLOG = 50;
    /** The default value used to define a timeout of an i/o operation on a socket. */
    public static final int DEFAULT_RECEIVETIMEOUT = -1;
    /** The default value defining whether the socket to keep its activity or not. */
    public static final Boolean DEFAULT_KEEPALIVE = null;
    /** The default size of the system's socket input data buffer. */
    public static final int DEFAULT_INPUT_BUFFER_SIZE = -1;
    /** The default size of the system's socket output data buffer. */
    public static final int DEFAULT_OUTPUT_BUFFER_SIZE = 2048;
    /** The default so-linger parameter defining timeout to wait for socket close completion. */
    public static final SoLinger DEFAULT_SO_LINGER = null;
    /** The default value of tcpnodelay parameter defining the policy for sending TCP packets. */
	public static final Boolean DEFAULT_TCP_NODELAY = null;
    /** The connection type of the destinations served by socket connectors. */
    public static final String URI_CONNECTION_TYPE = "tcp-ip";
	
}
