package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.application.Application;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Connector implements a specified protocol. It can also be in its turn a
 * client or server or both of these for implementing of some protocols.
 * The connector component has more complex life cycle than application component:
 * created connector should be activated before start of communications if it is
 * a server and connected if it is client. In additon, an application component can
 * be asynchronous so it just sends any request after call a request()-method
 * without waiting of a response.
 * 
 */
public interface Connector {

	/**
	 * Property keys under which connector settings are stored; the spaces are part of the key.
	 */
	public static final String PROPERTYNAME_NAME = "Name";
	public static final String PROPERTYNAME_DISPLAY_NAME = "Display Name";
	public static final String PROPERTYNAME_DELAY = "Delay";
	public static final String PROPERTYNAME_AUTOFLUSH = "Auto-flush";
	public static final String PROPERTYNAME_CONNECTION_INACTIVITY_TIMEOUT = "Connection Inactivity Timeout";
	public static final String PROPERTYNAME_MAX_FRAME_BUFFER_SIZE = "Max Frame Buffer Size";

	/**
	 * Gets a unique name for this connector.
	 * @return unique name of connector
	 */
	public String getName();

	/**
	 * Gets a unique name for this connector to display to the user.
	 * @return unique name of connector
	 */
	public String getDisplayName();

	/**
	 * Gets a description associated with this connector.
	 * @return description associated with this connector
	 */
	public String getDescription();

	/**
	 * Gets set of properties associated with this connector.
	 * When connector is creating, it will has some default properties
	 * like properties from jcomm Descriptor such as name, description, etc.
	 * @return set of properties associated with this connector
	 */
	public Properties getProperties();

	/**
	 * Returns list of communication protocols which are used by the connector
	 * for communication with other side. Set of protocol types depends on
	 * implementation of connector.
	 * @return list of communication protocols for this connector
	 */
	public Vector getProtocols();

	/**
	 * Gets assiciated application which is performed actual communication
	 * tasks using underlying connector.
	 * @return assiciated application.
	 */
	public Application getApplication();

	/**
	 * Returns mode of this conector: server or client or both of these
	 * depending of implementation of the connector.
	 * @return integer value of mode
	 */
	public int getMode();

	/**
	 * Returns true if this connector is a server and false otherwise.
	 * @return flag of server mode of connector
	 */
	public boolean isServer();

	/**
	 * Returns true if this connector is a client and false otherwise.
	 * @return flag of client mode of connector
	 */
	public boolean isClient();

	/**
	 * Gets destination which this connector connects to or for which listening.
	 * For instance, endpoint address which is associated with port for
	 * TCP connector or JCommDescriptor for one type of connectors.
	 * @return destination associated with this connector
	 */
	public String getDestination();

	/**
	 * Test if specified destination is valid or not.
	 * @return true if specified destination is valid and false otherwise.
	 */
	public boolean isDestinationValid(String destination);

	/**
	 * Tells if connector activated (server) or connected (client).
	 * @return true if connector activated (server) or connected (client) or false otherwise.
	 */
	public boolean isActive();

	/**
	 * Determines whether connector has some opened connections or not.
	 * @return true if connector has at least one opened connection and false otherwise.
	 */
	public boolean isConnected();

	/**
	 * Gets date of initiation for this connector.
	 * @return date of initiation for this connector
	 */
	public Date getInitializationDate();

	/**
	 * Early for call the activate() method of Connector and prevents activating in earlier moment.
	 * By default, the returning value is true. This value can be changed by setActivable()-method.
	 * @return flag which says is ready to be activated this connector or not.
	 */
	public boolean isActivable();

    /**
     * Sets activability for connector
     * @param activable
     * a flag which says is ready to be activated this connector or not.
     */
    public void setActivable(boolean activable);

    /**
     * Gets number of opened connections for this connector
     * @return number of opened connections for this connector
     */
    public int getConnectionCount();

	/**
	 * Gets list of opened connections for this connector
	 * @return list of opened connections for this connector
	 */
	public Connection[] getConnections();

	/**
	 * Disconnect specified connection which is opened by this connector
	 * @param connection
	 * an open connection which complies with this connector
	 */
	public void disconnect(Connection connection);

	/**
	 * Disconnect all open connections for this connector
	 */
	public void disconnect();

	/**
	 * Tells connector that it ls closing. After calling this method connection
	 * becomes inactive so no connections can be registire with it.
	 */
	public void close() throws Exception;

}
