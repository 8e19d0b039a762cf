package com.alnolix.connectionservices.connector.socketconnector;

import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.MultiConnectedAbstractConnector;
import com.alnolix.connectionservices.util.BooleanPropertyHelper;
import com.alnolix.connectionservices.util.IntPropertyHelper;
import com.alnolix.connectionservices.util.PropertyHelper;
import com.alnolix.connectionservices.util.TimePropertyHelper;
import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.Connector;
import com.alnolix.de.jcomm.ConnectorCreator;
import com.alnolix.util.AdvancedProperties;
import com.alnolix.util.PropertyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * This connector serves physical connections and data streams transferred
 * by means of the TCP/IP protocol. It binds to a port and accepts socket
 * connections, and can also connect to a remote host.
 *  
 * This connector is multi-connected, i.e. it creates several data connections
 * on one physical port.
 * 
 * This connector accepts properties that specify the port number to bind to,
 * listening parameters and socket options.
 * 
 * \par Destination
 * The \b destination parameter for this connector should have the following
 * structure: \b "tcp-ip:<ip_address>:<port>" where <b>ip_address</b> is
 * IP address of the server remote host and <b>port</b> is the TCP/IP port
 * used to establish a connection.<br>
 * 
 * <b>See also:</b><br>
 * \ref MultiConnectedAbstractConnector<br>
 * \ref AbstractConnector<br>
 */
public class SocketConnector extends MultiConnectedAbstractConnector implements SocketConnectorOptions
{
    /** Property name for the local \c port parameter. */
    public static final String PROPERTYNAME_PORT = "Port";
    /** Property name for the \c backlog parameter. */
    public static final String PROPERTYNAME_BACKLOG = "Backlog";
    /** Property name for the \c receive \c timeout parameter. */
    public static final String PROPERTYNAME_RECEIVE_TIMEOUT = "Receive Timeout";
    /** Property name for the \c keep \c alive parameter. */
    public static final String PROPERTYNAME_KEEP_ALIVE = "Keep Alive";
    /** Property name for the connection input data buffer size (in bytes). */
    public static final String PROPERTYNAME_INPUT_BUFFER_SIZE = "Input Buffer Size";
    /** Property name for the connection output data buffer size (in bytes). */
    public static final String PROPERTYNAME_OUTPUT_BUFFER_SIZE = "Output Buffer Size";
    /** Property name for the \c so-linger parameter. */
    public static final String PROPERTYNAME_SO_LINGER = "So-Linger";
    /** Property name for the tcp-no-delay parameter. */
    public static final String PROPERTYNAME_TCP_NO_DELAY = "Tcp-no-Delay";

    public SocketConnector()
    {
    }

    public SocketConnector(String name)
    {
        super(name);
    }

    /**
     * Returns connector's type that is displayed to user. Note! It is not the class name.
     * 
     * @return current connector's type
     */
    public String getDisplayType()
    {
    	return DISPLAY_TYPE;    	
    }
    
    private static final String DISPLAY_TYPE = "Socket connector";

    /**
     * Returns the description of this connector type.
     * 
     * @return connector's type description
     */
    public static String getTypeDescription()
    {
        return TYPE_DESCRIPTION;
    }

    private static final String TYPE_DESCRIPTION = "Socket connector. Serves physical connections and data streams transferred by means of the TCP/IP protocol. It is a multiconnected connector that allows process simultaneous connections.";

    /**
     * Sets the name of the connector. It also updates logger name for the connector instance.
     *
     * @param name name to set for the connector.
     */
    public void setName(String name)
    {
        super.setName(name);
        // The logger is recreated on every rename so log records carry the current name, e.g.
        // "CS.SocketConnector.[Socket->3333]".
        instanceLogger = Logger.getLogger("CS.SocketConnector.["+name+"]");
    }

    private String extractHost(String dest) {
        String s = null;

        try {
            URI uri = new URI(dest);
            String scheme = uri.getScheme();

            if (scheme != null)
            {
                if (scheme.equals(URI_CONNECTION_TYPE))
                {
                    return uri.getHost();
                }
                return scheme;
            }
            else
            {
                // With no scheme the whole text is the path, so the host is everything before the
                // first colon.
                String path = uri.getPath();
                int colonIndex = path.indexOf(':');
                if (colonIndex != -1)
                {
                    return path.substring(0, colonIndex);
                }
                return path;
            }
        } catch (URISyntaxException e) {
        } catch (NullPointerException e) {
        }

        // Fallback when the text is not a valid URI or a null part was hit: take everything before
        // the first colon, or the whole string.
        int colonIndex = dest.indexOf(':');
        if (colonIndex != -1) {
            s = dest.substring(0, colonIndex);
        } else {
            s = dest;
        }
        return s;
    }

    private int extractPort(String dest) {
        int port = -1;

        try {
            URI uri = null;
            try {
                uri = new URI(dest);
                String scheme = uri.getScheme();
                if (scheme != null)
                {
                    if (scheme.equals(URI_CONNECTION_TYPE))
                    {
                        return uri.getPort();
                    }

                    // URI "tcp:3333"
                    port = Integer.parseInt(uri.getSchemeSpecificPart());
                    return port;
                }
                else
                {
                    String path = uri.getPath();
                    int colonIndex = path.indexOf(':');
                    if (colonIndex != -1)
                    {
                        // uri = ip:port
                        port = Integer.parseInt(path.substring(colonIndex+1));
                    }
                    return port;
                }
            } catch (URISyntaxException e) {
            } catch (NullPointerException e) {
            }

            // Fallback for text that is not a valid URI: parse the digits after the first colon; a
            // non-numeric tail leaves -1.
            int colonIndex = dest.indexOf(':');
            if (colonIndex != -1)
            {
                // uri = ip:port
                port = Integer.parseInt(dest.substring(colonIndex+1));
            }

        }  catch (NumberFormatException e) {
        }

        return port;
    }

    /**
     * A destination is valid only when its connection type is absent or "tcp-ip", it has a
     * non-empty host, and a port can be extracted.
     */
    public boolean isDestinationValid(String destination) {
        String type = extractConnectionType(destination);
        if (type != null && !type.equals(URI_CONNECTION_TYPE))
        {
            // unknown connection type
            return false;
        }
        // Index 1 of the parsed destination is the address part that is handed to the host and
        // port extraction.
        String uri =  parseDestination(destination)[1];
        String host = extractHost(uri);

        if (host == null || host.length() == 0)
        {
            return false;
        }

        if (!Pattern.matches("^[a-zA-Z]*\\d*\\x2E*", host) &&
                !Pattern.matches("^\\d*\\x2E{3}", host))
        {
            // 255.255.255.255
            StringTokenizer st = new StringTokenizer(host, ".");
            if(st.countTokens() != 4)
            {
                // Not containing 4 numbers separated by dots
                return false;
            }
            int s;
            while(st.hasMoreTokens())
            {
                try
                {
                    s = Integer.parseInt(st.nextToken());
                    if(s < 0 || s > 255)
                    {
                        return false;
                    }
                } catch(NumberFormatException e) {
                    return false;
                }
            }
        }

        // A port of -1 covers both "no port given" and "port not numeric".
        int port = extractPort(uri);
        if (port == -1)
        {
            return false;
        }

        return true;
    }

    /**
     * \return The local port, which the socket created by this connector is listening on.
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the local port, which the socket created by this connector is listening on.
     *
     * @param port the local port of the connector
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * \return The maximum length of the incoming connections requests queue.
     */
    public int getBacklog() {
        return backlog;
    }

    /**
     * Sets the maximum length of the incoming connections requests queue.
     *
     * @param backlog the maximum length of the incoming connections requests queue
     */
    public void setBacklog(int backlog) {
        this.backlog = backlog;
    }

    /**
     * \return The socket receive timeout for the connector in milliseconds.
     */
    public int getReceiveTimeout() {
        return receiveTimeout;
    }

    /**
     * Sets the socket receive timeout for the connector in milliseconds.
     * The timeout must be > 0.
     * A timeout of zero is interpreted as an infinite timeout.
     *
     * @param receiveTimeout the receive timeout for the connector in milliseconds.
     */
    public void setReceiveTimeout(int receiveTimeout) {
        this.receiveTimeout = receiveTimeout;
    }

    /**
     * \return the host behavior related to an idle connection.
     */
    public Boolean getKeepAlive() {
        return keepAlive;
    }

    /**
     * Sets keep alive.
     * This indicates whether or not SO_KEEPALIVE is enabled, i.e. which host behavior
     * related to an idle connection is: close the connection or send probes.
     *
     * @param keepAlive the host behaviour related to an idle connection: close the connection or send probes.
     */
    public void setKeepAlive(Boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * \return the connection input data buffer size in bytes
     */
    public int getInputBufferSize() {
        return inputBufferSize;
    }

    /**
     * Sets the connection input data buffer size in bytes.
     *
     * @param inputBufferSize the connection input data buffer size in bytes
     */
    public void setInputBufferSize(int inputBufferSize) {
        this.inputBufferSize = inputBufferSize;
    }

    /**
     * \return the connection output data buffer size in bytes
     */
    public int getOutputBufferSize() {
        return outputBufferSize;
    }

    /**
     * Sets the connection output data buffer size in bytes.
     *
     * @param outputBufferSize the connection output data buffer size in bytes
     */
    public void setOutputBufferSize(int outputBufferSize) {
        this.outputBufferSize = outputBufferSize;
    }

    /**
     * \return so-linger. This is how to close sockets immediately after close(), 
     *         yet does not impact Socket instances that share the same underlying Socket.
     */
    public SoLinger getSoLinger() {
        return soLinger;
    }

    /**
     * Sets so-linger.
     *
     * @param soLinger the \b so-linger property
     */
    public void setSoLinger(SoLinger soLinger) {
        this.soLinger = soLinger;
    }

    /**
     * \return tcpNoDelay flag, the state of the TCP_NODELAY option:
     *         - \b true     Socket's logic does not implement Nagle's algorithm.
     *         - \b false    Socket's logic may be implementing Nagle's algorithm.
     */
    public Boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    /**
     * Sets tcpNoDelay. Enables/disables TCP_NODELAY (disables/enables Nagle's algorithm).
     * TCP_NODELAY is a boolean value that determines whether the Nagle algorithm 
     * is enabled or disabled. The Nagle algorithm is used to reduce the number of 
     * runt TCP packets that are transmitted over a TCP/IP network.
     * @param tcpNoDelay the boolean value. Nagle algorithm is turned off if true.
     */
    public void setTcpNoDelay(Boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    /**
     * Retrieves connector's properties. Connector's type-specific properties are overridden in this method. 
     * This method should be overridden by the other connector types in order they can add their new 
     * type-specific properties they support as well as remove some of the properties 
     * which has been inappropriate to the others.  
     * Properties may be updated either by the calling of setProperties() method or a setter of one of the properties.
     * 
     * @return all connector properties packed into an appropriate implementation of {@link Properties Java properties}.
     */
  	public Properties getProperties() 
    {
    	AdvancedProperties ap = new AdvancedProperties(super.getProperties());
    	// Socket Connector-Specific Properties
    	ap.setProperty(PROPERTYNAME_PORT, String.valueOf(port));
    	ap.setProperty(PROPERTYNAME_BACKLOG, String.valueOf(backlog));
    	// -1 is the "not set" value for the receive timeout and is published as an empty string
    	// instead of a time.
    	if (receiveTimeout == -1)
    	{
    	    ap.setProperty(PROPERTYNAME_RECEIVE_TIMEOUT, "");
    	}
    	else
    	{
    	    ap.setTimeProperty(PROPERTYNAME_RECEIVE_TIMEOUT, receiveTimeout);
    	}
    	ap.setProperty(PROPERTYNAME_KEEP_ALIVE, keepAlive == null ? "" : keepAlive.toString());
    	ap.setProperty(PROPERTYNAME_INPUT_BUFFER_SIZE, inputBufferSize == -1 ? "" : String.valueOf(inputBufferSize));
    	// Sizes equal to their defaults (-1 for input, DEFAULT_OUTPUT_BUFFER_SIZE for output) are
    	// published as empty strings, so an empty value means "default".
    	ap.setProperty(PROPERTYNAME_OUTPUT_BUFFER_SIZE, outputBufferSize == DEFAULT_OUTPUT_BUFFER_SIZE ? "" : String.valueOf(outputBufferSize));
    	ap.setProperty(PROPERTYNAME_SO_LINGER, soLinger == null ? "" : soLinger.toString());
    	ap.setProperty(PROPERTYNAME_TCP_NO_DELAY, tcpNoDelay == null ? "" : tcpNoDelay.toString());
    	return ap;
    }

    /**
     * Sets connector's properties. Connector's properties must be packed into an appropriate implementation of Java properties. 
     * This method may be overridden by the subclass.
     * 
     * @param props  object with the properties to be set
     */
  	public void setProperties(Properties props)
    {
    	super.setProperties(props);

    	// Socket Connector-Specific Properties
        setPort( PropertyUtils.getPropertyValue(props, 
        		                                PROPERTYNAME_PORT, 
        		                                getPort(), 
        		                                DEFAULT_PORT));
        setBacklog( PropertyUtils.getPropertyValue(props, 
        		                                   PROPERTYNAME_BACKLOG, 
        		                                   getBacklog(), 
        		                                   DEFAULT_BACKLOG));
        // The time value is narrowed to int; the helper range below caps it at Integer.MAX_VALUE.
        setReceiveTimeout( (int)PropertyUtils.getTimePropertyValue(props, 
        		                                                   PROPERTYNAME_RECEIVE_TIMEOUT, 
        		                                                   getReceiveTimeout(), 
        		                                                   DEFAULT_RECEIVETIMEOUT));

        setKeepAlive( PropertyUtils.getPropertyValue(props, 
                                                     PROPERTYNAME_KEEP_ALIVE, 
                                                     getKeepAlive(), 
                                                     DEFAULT_KEEPALIVE));
        setInputBufferSize( PropertyUtils.getPropertyValue(props, 
        		                                           PROPERTYNAME_INPUT_BUFFER_SIZE, 
        		                                           getInputBufferSize(), 
        		                                           DEFAULT_INPUT_BUFFER_SIZE));
        setOutputBufferSize( PropertyUtils.getPropertyValue(props, 
        		                                            PROPERTYNAME_OUTPUT_BUFFER_SIZE, 
        		                                            getOutputBufferSize(), 
        		                                            DEFAULT_OUTPUT_BUFFER_SIZE));

        // so-linger: empty value restores the default, "disabled" disables it, otherwise linger time in seconds
    	String soLingerValue = props.getProperty(PROPERTYNAME_SO_LINGER);
    	// An absent so-linger property leaves the current value unchanged, an empty one restores
    	// the default (null), "disabled" selects a SoLinger with no arguments, and anything else
    	// is read as seconds and enables linger.
    	if (soLingerValue != null)
    	{
    	    if (!soLingerValue.equals(""))
    	    {
    	        if (soLingerValue.equals("disabled"))
    	        {
        	        setSoLinger(new SoLinger());
    	        }
    	        else
    	        {
                    // A non-numeric value throws NumberFormatException out of setProperties after
                    // the preceding properties have already been applied.
                    setSoLinger(new SoLinger(true, Integer.valueOf(soLingerValue).intValue()));
    	        }
    	    }
    	    else
    	    {
    	        setSoLinger(DEFAULT_SO_LINGER);
    	    }
    	}
        
        setTcpNoDelay( PropertyUtils.getPropertyValue(props, 
                                                      PROPERTYNAME_TCP_NO_DELAY, 
                                                      getTcpNoDelay(), 
                                                      DEFAULT_TCP_NODELAY));

    }

    /**
     * Returns a map of the connector's property names and their appropriate property helpers.
     * 
     * @return the initialized helpers's map.
     */
    public static Hashtable<String, PropertyHelper> getPropertyHelpers()
    {
        // The superclass helpers are merged with this class's helpers, and same-named entries of
        // this class replace inherited ones.
        Hashtable<String, PropertyHelper> ht = MultiConnectedAbstractConnector.getPropertyHelpers();
        ht.putAll(PROPERTY_HELPERS);
        return ht;
    }

    /**
     * Adds the new property helper to the connector. 
     * 
     * @param ph the new property helper to add 
     */
    protected static void addPropertyHelper( PropertyHelper ph )
    {
        // The null check guards against the static initializer calling this before the field
        // initializer, which Java runs in textual order and which already appears above it.
        if ( PROPERTY_HELPERS == null )
        {
            PROPERTY_HELPERS = new Hashtable<String, PropertyHelper>();
        }
        PROPERTY_HELPERS.put(ph.getName(), ph);
    }

    /**
     * Remove from the connector the property helper with the specified name. 
     * 
     * @param propertyName the name of which property should be removed.
     */
    protected static void removePropertyHelper(String propertyName)
    {
        if ( PROPERTY_HELPERS != null )
        {
            PROPERTY_HELPERS.remove(propertyName);
        }
    }

    /**
     * Returns list of the connector's property names depended on the property name specified. 
     * 
     * @param name name of the property to  get the dependent properties' list for 
     * @return the array of the property names depended on the property name specified
     */
    public String[] getPropertyDependants(String name)
    {
        // The default name and display name are built from the port, so they depend on it.
        if ( name.equals(PROPERTYNAME_PORT) )
        {
            return new String[] {PROPERTYNAME_NAME, PROPERTYNAME_DISPLAY_NAME};
        }
        return super.getPropertyDependants(name);
    }
  	
  	public Properties impactPropertyDependants( String propertyName, String value )
    {
  	    Properties properties = super.impactPropertyDependants(propertyName, value);
    	if (properties == null) properties = new Properties();
    	
        //for port
    	if ( propertyName.equals(PROPERTYNAME_PORT) )
        {
            // The names are rebuilt from the new port value, e.g. port "3333" gives "Socket->3333"
            // and "IP socket on port 3333".
            properties.setProperty(PROPERTYNAME_NAME, namePreffix+value);
            properties.setProperty(PROPERTYNAME_DISPLAY_NAME, displayNamePreffix+value);
        }
        
        return properties;
    }
  	
  	protected void setDefaultName()
    {
        setName(namePreffix + port);
    }
    
    public void setDefaultDisplayName()
    {
        setDisplayName(displayNamePreffix + port);
    }

    /**
     * Initializes the newly created connector with the default values.
     */
    public synchronized void initialize()
    {
        // The prefixes must be set before super.initialize(), which may build the default names
        // from them.
        namePreffix = "Socket->";
        displayNamePreffix = "IP socket on port ";

        super.initialize();

        // These assignments follow super.initialize() so they override anything it set for these
        // fields.
        delay = SocketConnectorOptions.DEFAULT_DELAY;
        
        port = DEFAULT_PORT;        
        backlog = DEFAULT_BACKLOG;        
    }

    /**
     *  Initializes the newly created connector the same way as specified connector.
     *  
     *  @param connector the connector, which properties the new connector should share
     */
    public void initialize(AbstractConnector connector)
    {
        if (!(connector instanceof SocketConnector))
        {
            throw new IllegalArgumentException("Illegal type of connector is passed: " + 
                                               connector.getClass().getName());
        }
        
        SocketConnector other = (SocketConnector)connector;
        // Copying from an equal connector would change nothing, so it returns early.
        if (this.equals(other))
        {
            return;
        }
        super.initialize(connector);
        
        this.port = other.port;        
        this.backlog = other.backlog;        
        this.receiveTimeout = other.receiveTimeout;        
        this.keepAlive = other.keepAlive;        
        this.inputBufferSize = other.inputBufferSize;
        this.outputBufferSize = other.outputBufferSize;
        this.soLinger = other.soLinger;        
        this.tcpNoDelay = other.tcpNoDelay;
    }

    /**
     * Creates the jcomm server connector listening on the connector's port.
     * 
     * @throws Exception CommException thrown by connector internal structures
     */
    protected void initPort() throws Exception
    {
        // Any previous listener is destroyed first so reopening the port never leaves two server
        // connectors bound.
        if ( socketConnectorServer_ != null )
        {
            socketConnectorServer_.destroy();
            socketConnectorServer_ = null;
        }
        // "tcpp:" creates the listening (server) jcomm connector on the local port; "tcpa:" below
        // is used for outbound connections.
        socketConnectorServer_ = ConnectorCreator.createConnector("tcpp:" + port);
    }

    /**
     * Creates an accepted or newly established jcomm connection and wraps it
     * into a socket connection.
     * @param connector the jcomm connector to call connect() on
     * @param connections a Map object to place the accepted or created connection in
     * @param connectTimeout time to wait for a connection
     * @throws CommException if creating the jcomm connection fails
     * @return the newly created connection object
     */
    protected com.alnolix.connectionservices.connector.Connection createJCommConnection(Connector connector,
                                                                                         Hashtable<Long, Connection> connections,
                                                                                         long connectTimeout)
            throws CommException
    {
        // The connection must be established before its timeouts are set and before it is wrapped.
        Connection jcommSocketConnection = connector.connect(connectTimeout);

        // the accepted or newly established connection must be established
        jcommSocketConnection.establish();

        // configure socket connection to have new timeouts parameters
        jcommSocketConnection.setReadTimeouts(50000L, 100L);
        // Both reads and writes get 50000 ms and 100 ms as base timeouts; a configured receive
        // timeout of 0 or more then replaces the read one, while -1 keeps the base value.
        jcommSocketConnection.setWriteTimeouts(50000L, 100L);
        
        if (receiveTimeout >= 0)
        {
            jcommSocketConnection.setReadTimeouts(receiveTimeout, 100L);
        }
        
        // wrap jcomm connection
        SocketConnection socketConnection = new SocketConnection(this, jcommSocketConnection);
        // The table is shared with closeConnection, so it is locked for both the insert and the
        // size read.
        synchronized (connections)
        {
            // store the socket connection for later use
            connections.put(new Long(socketConnection.getId()), jcommSocketConnection);
            instanceLogger.finest("Currently (" + connections.size() + ") jcomm connections active" +
            				" on connector " + this.getName());
        }

        return socketConnection;
    }

    /**
     * Destroys jcomm connection and removes it from the connections table.
     * @param connector the jcomm connection's connector
     * @param connection the jcomm connection to destroy
     * @param connections the hashtable where the accepted or created connection is kept
     * @param connectionId that match the connection to destroy
     * @throws CommException if closing the jcomm connection fails
     */
    protected void destroyJCommConnection(Connector connector,
                                          Connection connection,
                                          Hashtable<Long, Connection> connections,
                                          Long connectionId) throws CommException
    {
        try {
            instanceLogger.finest("SocketConnector, closing jcomm connection: " + connection.getName());
            // A failed disconnect is logged and the entry stays in the table, so the exception
            // declared by this method is not thrown from here.
            connector.disconnect(connection);
            synchronized (connections)
            {
                connections.remove(connectionId);
                instanceLogger.finest("SocketConnector, jcomm connection closed Ok! remaining ("+connections.size()+")" +
                				" jcomm connections active on connector " + this.getName());
            }
        } catch (CommException e) {
            instanceLogger.warning("failed to close jcomm connection: " + e.toString());
        }
    }

    /**
     * This method is called when ServerConnector.accept is called. It awaits for a connection.
     * 
     * @return an opened connection, or null if accepting failed
     */
    protected com.alnolix.connectionservices.connector.Connection acceptConnection()
    {
        try
        {
            // accept connection using the maximum timeout (awaiting for a connection until we get one)
            return createJCommConnection(socketConnectorServer_, socketConnectionsServer_, 0xFFFFFFFFL);
        }
        catch (CommException e)
        {
            instanceLogger.warning("CommException: " + e);
            return null;
        }
    }

    protected com.alnolix.connectionservices.connector.Connection connectImpl(String dest)
            throws IOException
    {
        try
        {
            // Only one client jcomm connector is kept; each outbound connect replaces it with one
            // for the new destination.
            if ( socketConnectorClient_ != null )
            {
                socketConnectorClient_.destroy();
                socketConnectorClient_ = null;
            }
            socketConnectorClient_ = ConnectorCreator.createConnector("tcpa:" + dest);
            return createJCommConnection(socketConnectorClient_, socketConnectionsClient_, 50000L);
        }
        catch (CommException e)
        {
            throw new IOException(e.toString());
        }
    }

    /**
     * overrides the <code>closeConnection</code> function to close the connection
     */
    protected void closeConnection(com.alnolix.connectionservices.connector.Connection connection)
    {
        // The id is read before super.closeConnection() so it is available for the lookups below.
        Long connectionId = new Long(connection.getId());
        super.closeConnection(connection);
        
        Connector socketConnector = null;
        Connection socketConnection = null;
        Hashtable<Long, Connection> socketConnections = null;
        
        // The server table is searched first and the client table only on a miss, with locks
        // always taken server-then-client so the order stays consistent.
        synchronized (socketConnectionsServer_)
        {
            socketConnection = socketConnectionsServer_.get(connectionId);
            if (socketConnection != null)
            {
                // Here the connection is server connection
                socketConnector = socketConnectorServer_;
                socketConnections = socketConnectionsServer_;
            }
            else
            {
                synchronized (socketConnectionsClient_)
                {
                    socketConnection = socketConnectionsClient_.get(connectionId);
                    if (socketConnection != null)
                    {
                        // Here the connection is client connection
                        socketConnector = socketConnectorClient_;
                        socketConnections = socketConnectionsClient_;
                    }
                }
            }
        }
        // close the jcomm socket connection
        if (socketConnection != null)
        {
            try {
                destroyJCommConnection(socketConnector,
                                       socketConnection,
                                       socketConnections,
                                       connectionId);
            } catch (CommException e) {
                instanceLogger.warning("Failed to destroy attached jcomm connection: " + e);
            }
        }
        else
        {
            instanceLogger.warning("Failed to find attached jcomm connection to destroy");
        }
    }

    /**
     * overrides the <code>closePort</code> function to close the port
     */
    protected void closePort() throws Exception
    {
        super.closePort();

        // Only the listener is destroyed here; the client connector is kept until the next
        // connectImpl().
        if ( socketConnectorServer_ != null )
        {
            socketConnectorServer_.destroy();
            socketConnectorServer_ = null;
        }
    }
    
    /**
     * This connector does not provide the input stream of the server port.
     * 
     * @throws UnsupportedOperationException always
     */
    public InputStream getPortInputStream() throws IOException 
    {
    	throw new UnsupportedOperationException("Connector unable to provide port's input stream");
    }
    
    /**
     * This connector does not provide the output stream of the server port.
     * 
     * @throws UnsupportedOperationException always
     */
    public OutputStream getPortOutputStream() throws IOException 
    {
    	throw new UnsupportedOperationException("Connector unable to provide port's output stream");
    }

    /**
     * The method indicates whether some other object is "equal to" this one.
     * Two socket connectors are equal if the super class considers them equal
     * and all socket-specific properties are equal.
     * 
     * @param obj the reference object with which to compare.
     * 
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    public boolean equals(Object obj)
    {
        if (!super.equals(obj) || !(obj instanceof SocketConnector))
        {
            return false;
        }
        
        SocketConnector other = (SocketConnector)obj;
        // Nullable option fields are equal when both are null or both are equal by equals().
        if (this.port != other.port ||
            this.backlog != other.backlog ||
            this.receiveTimeout != other.receiveTimeout ||
            (this.keepAlive == null ? other.keepAlive != null : !this.keepAlive.equals(other.keepAlive)) ||
            this.inputBufferSize != other.inputBufferSize ||
            this.outputBufferSize != other.outputBufferSize ||
            (this.soLinger == null ? other.soLinger != null : !this.soLinger.equals(other.soLinger)) ||
            (this.tcpNoDelay == null ? other.tcpNoDelay != null : !this.tcpNoDelay.equals(other.tcpNoDelay)) )
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns a String that represents the value of this object: the super class
     * representation followed by the connector's properties.
     * 
     * @return  a string representation of this object.
     */
    public String toString()
    {
        return super.toString() + "\n" + getProperties().toString();
    }
    
    private int port = DEFAULT_PORT;
    private int backlog = DEFAULT_BACKLOG;
    private int receiveTimeout = DEFAULT_RECEIVETIMEOUT;
    private Boolean keepAlive = DEFAULT_KEEPALIVE;
    private int inputBufferSize = DEFAULT_INPUT_BUFFER_SIZE;
    private int outputBufferSize = DEFAULT_OUTPUT_BUFFER_SIZE;
    private SoLinger soLinger = DEFAULT_SO_LINGER;
    private Boolean tcpNoDelay = DEFAULT_TCP_NODELAY;

    private Connector socketConnectorClient_;
    private Connector socketConnectorServer_;
    private Hashtable<Long, Connection> socketConnectionsClient_ = new Hashtable<Long, Connection>();
    private Hashtable<Long, Connection> socketConnectionsServer_ = new Hashtable<Long, Connection>();
    
    /**
     * Declared before the static block so it exists when the block calls addPropertyHelper().
     */
    private static Hashtable<String, PropertyHelper> PROPERTY_HELPERS = new Hashtable<String, PropertyHelper>();

    static 
    {
        // Port range 0 to 65535; 0 is the default.
        PropertyHelper ph = new IntPropertyHelper(PROPERTYNAME_PORT,
                                                  0, 65535);
        ph.setDescription("The port, which the socket created by this connector is listening on.");
        addPropertyHelper(ph);

        ph = new IntPropertyHelper(PROPERTYNAME_BACKLOG,
                0, 1024);
        ph.setDescription("The maximum length of the incoming connections requests queue.");
        ph.setRequired(false);
		addPropertyHelper(ph);

        ph = new TimePropertyHelper(PROPERTYNAME_RECEIVE_TIMEOUT, 
                                    0L, Integer.MAX_VALUE);
        ph.setDescription("Enable/disable SO_TIMEOUT with the specified timeout, in " +
        		          "milliseconds. With this option set to a non-zero timeout, " +
        		          "a read() call on the InputStream associated with a connection " +
        		          "of this connector will block for only this amount of time. " +
        		          "If the timeout expires, a java.io.InterruptedIOException is raised, " +
        		          "though a connection is still valid. The option must be enabled prior " +
        		          "to entering the blocking operation to have effect. The timeout must be > 0. " +
        		          "A timeout of zero is interpreted as an infinite timeout.");
        ph.setRequired(false);
        addPropertyHelper(ph);

        ph = new BooleanPropertyHelper(PROPERTYNAME_KEEP_ALIVE);
        ph.setDescription("Enables/disables SO_KEEPALIVE: whether or not to have socket keep alive turned on.");
        ph.setRequired(false);
        addPropertyHelper(ph);

        ph = new IntPropertyHelper(PROPERTYNAME_INPUT_BUFFER_SIZE, 
        		                   0, 65535);
        ph.setDescription("The size of the connector's connection input data buffer.");
        ph.setRequired(false);
		addPropertyHelper(ph);

        ph = new IntPropertyHelper(PROPERTYNAME_OUTPUT_BUFFER_SIZE, 
        		                   0, 65535);
        ph.setDescription("The size of the connector's connection output data buffer.");
        ph.setRequired(false);
		addPropertyHelper(ph);

        ph = new IntPropertyHelper(PROPERTYNAME_SO_LINGER,
                0, Integer.MAX_VALUE);
        ph.setDescription("Defines is SO_LINGER enabled or disabled with the specified linger time in seconds.");
        ph.setRequired(false);
		addPropertyHelper(ph);

        ph = new BooleanPropertyHelper(PROPERTYNAME_TCP_NO_DELAY);
        ph.setDescription("Enable/disable TCP_NODELAY (disable/enable Nagle's algorithm).");
        ph.setRequired(false);
		addPropertyHelper(ph);
    }
}
