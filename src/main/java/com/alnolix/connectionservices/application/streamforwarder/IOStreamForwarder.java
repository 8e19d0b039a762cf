package com.alnolix.connectionservices.application.streamforwarder;

import com.alnolix.connectionservices.application.AbstractApplication;
import com.alnolix.connectionservices.util.BooleanPropertyHelper;
import com.alnolix.connectionservices.util.ConnectionConnectorJComm;
import com.alnolix.connectionservices.util.IntPropertyHelper;
import com.alnolix.connectionservices.util.PropertyHelper;
import com.alnolix.connectionservices.util.StreamConnectorEvent;
import com.alnolix.connectionservices.util.StreamConnectorJComm;
import com.alnolix.connectionservices.util.StreamConnectorListener;
import com.alnolix.connectionservices.util.StringPropertyHelper;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.Connector;
import com.alnolix.de.jcomm.ConnectorCreator;
import com.alnolix.util.AdvancedProperties;
import com.alnolix.util.PropertyUtils;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The simple class performing a connection to a remote host through ip socket and forwarding
 * specified input and output streams into the ip socket's streams. The socket is created based upon
 * parameters (host and port) from a properties file or defined as default if file cannot be found.
 * The name of the properties file is fixed and assumed as "config/IOStreamForwarder.properties".
 * 
 */
public class IOStreamForwarder extends AbstractApplication {

    private static final String DISPLAY_TYPE = "I/O Streams IP Forwarder";

    private static final String TYPE_DESCRIPTION = "The simple class performing a"
        + " connection to a remote host through ip socket and forwarding"
        + " specified input and output streams into the ip socket's streams."
        + " The socket is created based upon parameters (host and port) from"
        + " a properties file or defined as default if file cannot be found."
        + " The name of the properties file is fixed and assumed as \""
        + "config/IOStreamForwarder.properties" + "\".";

    /** The name of a file containing application properties */
    public static final String DEFAULT_PROPERTY_FILENAME = "config/IOStreamForwarder.properties";

    /** The names of properties relating to this application */
    public final static String PROPERTYNAME_HOST = "Host";
    public final static String PROPERTYNAME_PORT = "Port";

    public final static String PROPERTYNAME_SLEEP_TIMEOUT = "SleepTimeout";
    public final static String PROPERTYNAME_INACTIVITY_TIMEOUT = "InactivityTimeout";

    public final static String PROPERTYNAME_INPUT_BUFFER_SIZE = "InputBufferSize";
    public final static String PROPERTYNAME_OUTPUT_BUFFER_SIZE = "OutputBufferSize";
    public final static String PROPERTYNAME_TCP_NODELAY = "TcpNoDelay";
    public final static String PROPERTYNAME_LINGER_TIME = "LingerTime";
    
    /** The default values of the properties relating to this application */
    public final String DEFAULT_HOST = "localhost";
    /**
     * These defaults are instance fields, not static, yet every instance holds the same values.
     * The -1 defaults below mean "do not change the socket option".
     */
    public final int DEFAULT_PORT = 7050;

    public final int DEFAULT_SLEEP_TIMEOUT = 50;
    public final int DEFAULT_INACTIVITY_TIMEOUT = 30000;
    
    public final int DEFAULT_INPUT_BUFFER_SIZE = -1;
    public final int DEFAULT_OUTPUT_BUFFER_SIZE = -1;
    public final boolean DEFAULT_TCP_NO_DELAY = true;
    public final int DEFAULT_LINGER_TIME = -1;


    /** The name of remote host to connect to. */
    private String host = DEFAULT_HOST;

    /** The number of port on the remote host to connect through. */
    private int port = DEFAULT_PORT;

    /**
     * The timeout in msec during which the Stream Forwarder is sleeping
     * when no data present in its input streams.
     */
    private int sleepTimeout = DEFAULT_SLEEP_TIMEOUT;

    /**
     * The continual time of inactivity of socket in msec to consider
     * as the connection is dropped by remote host or connector and
     * the Stream Forwarder does not need it longer.
     */
    private int inactivityTimeout = DEFAULT_INACTIVITY_TIMEOUT;

    /** the size of a socket' receive buffer */
    private int inputBufferSize = DEFAULT_INPUT_BUFFER_SIZE;

    /** the size of a socket' send buffer */
    private int outputBufferSize = DEFAULT_OUTPUT_BUFFER_SIZE;

    /** Enable/disable Nagle algorithm of a socket */
    private boolean tcpNoDelay = DEFAULT_TCP_NO_DELAY;

    /**
     * Specifies how long to linger for in seconds. If it equals -1 the original value of
     * SO_LINGER is not changed
     */
    private int lingerTime = DEFAULT_LINGER_TIME;

    /**
     * A collection of property helpers representing abstract application properties in
     * <PropertyName, PropertyHelper>pairs.
     **/
    private static Hashtable<String, PropertyHelper> PROPERTY_HELPERS =
        new Hashtable<String, PropertyHelper>();
    static {
        // The helper table is static and filled once per class load. Host and Port keep the
        // helper's default "required" setting, while every later property is marked optional.
        PropertyHelper propertyHelper = new StringPropertyHelper(PROPERTYNAME_HOST);
        propertyHelper.setDescription("The name of a remote host to connect to.");
        addPropertyHelper(propertyHelper);

        propertyHelper = new IntPropertyHelper(PROPERTYNAME_PORT, 0, 65535);
        propertyHelper.setDescription("The number of port on the remote host to connect through.");
        addPropertyHelper(propertyHelper);
        
        propertyHelper = new IntPropertyHelper(PROPERTYNAME_SLEEP_TIMEOUT, 0, Integer.MAX_VALUE);
        propertyHelper.setDescription("The timeout in msec which the Stream Forwarder is sleeping"
            + " during in if there is no data present in the input streams.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        // Zero is accepted as a valid inactivity timeout by this range.
        propertyHelper = new IntPropertyHelper(PROPERTYNAME_INACTIVITY_TIMEOUT,0, Integer.MAX_VALUE);
        propertyHelper.setDescription("The continual timeout of inactivity in"
            + " msec during which Stream Forwarder does not receive any data from"
            + " the input streams it handles: either from the connector that"
            + " launches Stream Forwarder or from the remote socket it is"
            + " connected to. This should be considered as either the"
            + " connector or the remote socket drops the connection or"
            + " does not need it longer.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        propertyHelper = new IntPropertyHelper(PROPERTYNAME_INPUT_BUFFER_SIZE, 1, Integer.MAX_VALUE);
        propertyHelper.setDescription("The size of a socket' receive buffer.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        propertyHelper = new IntPropertyHelper(PROPERTYNAME_OUTPUT_BUFFER_SIZE, 1, Integer.MAX_VALUE);
        propertyHelper.setDescription("The size of a socket' send buffer.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        propertyHelper = new BooleanPropertyHelper(PROPERTYNAME_TCP_NODELAY);
        propertyHelper.setDescription("The value of the socket parameter TCP_NODELAY.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        // The range starts at 0, so the -1 "leave SO_LINGER unchanged" value cannot be entered
        // through this helper. It can only be reached as the default or through an empty stored
        // value.
        propertyHelper = new IntPropertyHelper(PROPERTYNAME_LINGER_TIME, 0, Integer.MAX_VALUE);
        propertyHelper.setDescription("Specifies how long to linger for in seconds."
            + " If it equals -1 the original value of SO_LINGER is not changed");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);
    }

    /**
     * Creates instance of Stream Forwarder class with default properties.
     */
    public IOStreamForwarder() {
        // Status notification is turned off for this application, while status messages are still
        // set during forwarding.
        setStatusNotifiable(false);
    }

    /**
     * Provides the display name of the adapter.
     * 
     * @return DISPLAY_TYPE
     */
    public static String getDisplayType() {
        return DISPLAY_TYPE;
    }

    /**
     * Provides the overview of the type's functionality.
     * 
     * @return TYPE_DESCRIPTION
     */
    public static String getTypeDescription() {
        return TYPE_DESCRIPTION;
    }

    /**
     * Provides the host name
     * 
     * @return - the host name
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the name of remote host.
     * 
     * @param host
     *            - the name of remote host to be set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Provides the port number
     * 
     * @return - the port number
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the number of port on the remote host.
     * 
     * @param port
     *            - the number of port to be set
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Provides the sleep timeout.
     * 
     * @return - the sleep timeout
     */
    public int getSleepTimeout() {
        return sleepTimeout;
    }

    /**
     * Sets the sleep timeout.
     * 
     * @param timeout
     *            - the sleep timeout to be set
     */
    public void setSleepTimeout(int timeout) {
        sleepTimeout = timeout;
    }

    /**
     * Provides the inactivity timeout.
     * 
     * @return - the inactivity timeout
     */
    public int getInactivityTimeout() {
        return inactivityTimeout;
    }

    /**
     * Sets the inactivity timeout.
     * 
     * @param timeout
     *            - the inactivity timeout to be set
     */
    public void setInactivityTimeout(int timeout) {
        inactivityTimeout = timeout;
    }

    /**
     * Provides the size of a socket' receive buffer.
     * 
     * @return - the size of a socket' receive buffer
     */
    public int getInputBufferSize() {
        return inputBufferSize;
    }

    /**
     * Sets the size of a socket' receive buffer.
     * 
     * @param size
     *            - the size of a socket' receive buffer to be set
     */
    public void setInputBufferSize(int size) {
        this.inputBufferSize = size;
    }

    /**
     * Provides TCP socket option SO_SNDBUF - the size of a socket' send buffer.
     * 
     * @return - the size of a socket' send buffer
     */
    public int getOutputBufferSize() {
        return outputBufferSize;
    }

    /**
     * Sets TCP socket option SO_SNDBUF - the size of a socket' send buffer.
     * 
     * @param size
     *            - the size of a socket' send buffer to be set
     */
    public void setOutputBufferSize(int size) {
        this.outputBufferSize = size;
    }

    /**
     * Provides the value of TCP socket option TCP_NODELAY
     * 
     * @return - the value of TCP_NODELAY
     */
    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    /**
     * Sets TCP socket option TCP_NODELAY.
     * 
     * @param on
     *            - TCP_NODELAY value to be set
     */
    public void setTcpNoDelay(boolean on) {
        this.tcpNoDelay = on;
    }

    /**
     * Provides TCP socket option SO_LINGER the value of SO_LINGER.
     * 
     * @return - value of SO_LINGER
     */
    public int getLingerTime() {
        return lingerTime;
    }

    /**
     * Sets TCP socket option SO_LINGER.
     * 
     * @param time
     *            - SO_LINGER value to be set
     */
    public void setLingerTime(int time) {
        this.lingerTime = time;
    }

    /**
     * Provides the property helpers collection.
     * 
     * @return Collection of abstract property helpers for the particular Connector application
     */
    public static Hashtable<String, PropertyHelper> getPropertyHelpers() {
        // A copy is returned, so callers cannot add or remove entries in the shared static table.
        // The helper objects themselves are shared.
        return new Hashtable<String, PropertyHelper>(PROPERTY_HELPERS);
    }

    /**
     * Adds a property helper to the collection of property helpers.
     * 
     * @param propertyHelper
     *            A property helper to be added
     */
    protected static void addPropertyHelper(PropertyHelper propertyHelper) {
        // Helpers are keyed by name, so adding a second helper with the same name replaces the
        // first.
        PROPERTY_HELPERS.put(propertyHelper.getName(), propertyHelper);
    }

    /**
     * Removes a property helper from the collection of property helpers.
     * 
     * @param name
     *            The name of a property helper to be removed
     */
    protected static void removePropertyHelper(String name) {
        PROPERTY_HELPERS.remove(name);
    }

    /**
     * Inherited from the <code>AbstractApplication</code> class.
     * 
     * @see AbstractApplication#getProperties()
     */
    @Override
    public Properties getProperties() {
        // The parent may return null, in which case only this class's keys are returned.
        Properties parentProperties = super.getProperties();
        AdvancedProperties properties =
            parentProperties == null ? new AdvancedProperties()
                : new AdvancedProperties(parentProperties);

        properties.setProperty(PROPERTYNAME_HOST, host);
        properties.setProperty(PROPERTYNAME_PORT, String.valueOf(port));

        // Timeouts are written with setTimeProperty, not as plain numbers, so setProperties reads
        // them back through getTimePropertyValue and casts the long result to int.
        properties.setTimeProperty(PROPERTYNAME_SLEEP_TIMEOUT, getSleepTimeout());
        properties.setTimeProperty(PROPERTYNAME_INACTIVITY_TIMEOUT, getInactivityTimeout());
        
        // An option equal to -1 is stored as an empty value
        properties.setProperty(PROPERTYNAME_INPUT_BUFFER_SIZE, inputBufferSize == -1 ? ""
            : String.valueOf(inputBufferSize));

        properties.setProperty(PROPERTYNAME_OUTPUT_BUFFER_SIZE, outputBufferSize == -1 ? ""
            : String.valueOf(outputBufferSize));

        properties.setProperty(PROPERTYNAME_TCP_NODELAY, String.valueOf(tcpNoDelay));

        // The same -1 to empty mapping as the buffer sizes applies here. A stored empty LingerTime
        // therefore means SO_LINGER is not changed.
        properties.setProperty(PROPERTYNAME_LINGER_TIME, lingerTime == -1 ? "" 
            : String.valueOf(lingerTime));

        return properties;
    }

    /**
     * Inherited from the <code>AbstractApplication</code> class.
     * 
     * @see AbstractApplication#setProperties(Properties)
     */
    @Override
    public void setProperties(Properties properties) {
        // The parent applies its own keys first. Each key below is applied only when present, so
        // an absent key keeps the current field value rather than resetting it to the default.
        super.setProperties(properties);

        if (properties.containsKey(PROPERTYNAME_HOST)) {
            host = properties.getProperty(PROPERTYNAME_HOST);
        }
        if (properties.containsKey(PROPERTYNAME_PORT)) {
            // Port is parsed with Integer.parseInt without a range check. A non-numeric value
            // throws NumberFormatException, and values outside 0..65535 are stored as given.
            port = Integer.parseInt(properties.getProperty(PROPERTYNAME_PORT));
        }

        if (properties.containsKey(PROPERTYNAME_SLEEP_TIMEOUT)) {
            // The current value and the default are both passed as fallbacks. The cast to int
            // truncates any time value larger than Integer.MAX_VALUE milliseconds.
            setSleepTimeout((int) PropertyUtils.getTimePropertyValue(properties,
                PROPERTYNAME_SLEEP_TIMEOUT, getSleepTimeout(), DEFAULT_SLEEP_TIMEOUT));
        }

        if (properties.containsKey(PROPERTYNAME_INACTIVITY_TIMEOUT)) {
            setInactivityTimeout((int) PropertyUtils.getTimePropertyValue(properties,
                PROPERTYNAME_INACTIVITY_TIMEOUT, getInactivityTimeout(), DEFAULT_INACTIVITY_TIMEOUT));
        }

        if (properties.containsKey(PROPERTYNAME_INPUT_BUFFER_SIZE)) {
            // The current size and the -1 default are passed as fallbacks, so an empty stored
            // value can map back to -1, keeping the round trip with getProperties.
            setInputBufferSize(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_INPUT_BUFFER_SIZE,
                getInputBufferSize(), DEFAULT_INPUT_BUFFER_SIZE));
        }

        if (properties.containsKey(PROPERTYNAME_OUTPUT_BUFFER_SIZE)) {
            setOutputBufferSize(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_OUTPUT_BUFFER_SIZE,
                getOutputBufferSize(), DEFAULT_OUTPUT_BUFFER_SIZE));
        }

        if (properties.containsKey(PROPERTYNAME_TCP_NODELAY)) {
            setTcpNoDelay(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_TCP_NODELAY,
                Boolean.valueOf(isTcpNoDelay()), Boolean.valueOf(DEFAULT_TCP_NO_DELAY)));
        }

        if (properties.containsKey(PROPERTYNAME_LINGER_TIME)) {

            setLingerTime(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_LINGER_TIME,
                getLingerTime(), DEFAULT_LINGER_TIME));
        }
    }

    /**
     * Inherited from the <code>AbstractApplication</code> class.
     * 
     * @see AbstractApplication#run()
     */
    @Override
    protected void run() throws Exception {
        process();
    }

    /**
     * Performs the host socket connection and I/O forwarding.
     * 
     * @throws java.lang.Exception
     *             if something went wrong during processing
     */
    public void process() throws Exception {
        Connector socketConnector = null;
        Connection socketConnection = null;

        try {
            // This uses the inherited connection field, so process() expects the application to
            // have been bound to a connection before it runs.
            String name = connection.getConnector().getName();
            logger
                .info("Data will be forwarded from '" + name + "' to " + host + ":" + port);

            setStatusMessage("Connecting to " + host + ":" + port + "...");
            
            // The endpoint string is built as "tcpa:" + host + ":" + port, so a host containing a
            // colon would change how the address splits. Port is checked to 0..65535 only by the
            // property helper, not by setPort or setProperties.
            socketConnector = ConnectorCreator.createConnector("tcpa:" + host + ":" + port);
            // The connect timeout is fixed at 50000 ms here and is independent of the inactivity
            // timeout. A value of 30000 ms in InactivityTimeout does not shorten this wait.
            socketConnection = socketConnector.connect(50000L);
            socketConnection.establish();

            // Both ends are handed to the adapter together with the sleep and inactivity timeouts.
            // The inactivity timeout decides when forwarding counts as completed.
            final ConnectionConnectorJComm connectionAdapter =
                new ConnectionConnectorJComm(connection.getJCommConnection(), socketConnection,
                    sleepTimeout, inactivityTimeout);

            final StreamConnectorJComm streamConnector1 = connectionAdapter.getStreamConnector1();
            final StreamConnectorJComm streamConnector2 = connectionAdapter.getStreamConnector2();
            
            // Monitor statistics of the I/O forwarding for both streams
            StreamConnectorListener listener = new StreamConnectorListener() {
                // These running totals live in the anonymous listener and belong to this one
                // process() call. They are updated by += inside the status text, so each message
                // shows the chunk size and the cumulative count, for example "512 / 2048".
                private long totalBytesTransmitted1 = 0;
                private long totalBytesTransmitted2 = 0;

                public void onTransmissionIdled(StreamConnectorEvent event) {
                    setStatusMessage("Idle");
                }

                public void onDataTransmitted(StreamConnectorEvent event) {
                    long bytesTransmitted = event.getBytesTransmitted();
                    // Events are told apart by the identity of their source. Anything not from
                    // streamConnector1 is counted as the remote-to-source direction, so both
                    // connectors must share this one listener.
                    if (event.getSource() == streamConnector1) {
                        setStatusMessage("Original Source passed to Remote Host: "
                            + bytesTransmitted + " / "
                            + (totalBytesTransmitted1 += bytesTransmitted));
                    } else {
                        setStatusMessage("Remote Host passed to Original Source: "
                            + bytesTransmitted + " / "
                            + (totalBytesTransmitted2 += bytesTransmitted));
                    }
                }

                public void onTransmissionCompleted(StreamConnectorEvent event) {
                    logger.info("Forwarding is finished due I/O inactivity");
                }

                public void onTransmissionFailed(StreamConnectorEvent event) {
                    logger.info("Forwarding is failed: " + event.getException().getMessage());
                }
            };
            streamConnector1.addStreamConnectorListener(listener);
            streamConnector2.addStreamConnectorListener(listener);

            // run() is called directly on this thread. The polling loop below is what keeps
            // process() waiting until the adapter reports completion.
            connectionAdapter.run();

            // The loop polls completion every 100 ms, because process() must not return, and the
            // finally block must not close the socket, until forwarding has ended. Without this
            // loop the remote connection would be torn down while data may still be in flight.
            while (!connectionAdapter.isCompleted()) {
                Thread.sleep(100);
            }
        } finally {
            // Cleanup runs in reverse order of creation. The connection is disconnected before its
            // connector is destroyed, and each step is skipped if the matching object was never
            // created. For example, if connect() throws, only destroy() runs.
            if (socketConnector != null) {
                if (socketConnection != null) {
                    socketConnector.disconnect(socketConnection);
                }
                socketConnector.destroy();
            }
        }
    }
}
