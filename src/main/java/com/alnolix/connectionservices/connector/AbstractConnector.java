package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.application.Application;
import com.alnolix.connectionservices.protocol.AbstractCommProtocol;
import com.alnolix.connectionservices.protocol.CommProtocol;
import com.alnolix.connectionservices.protocol.CommProtocolOptions;
import com.alnolix.connectionservices.util.BooleanPropertyHelper;
import com.alnolix.connectionservices.util.PropertyDependent;
import com.alnolix.connectionservices.util.PropertyHelper;
import com.alnolix.connectionservices.util.TimePropertyHelper;
import com.alnolix.util.AdvancedProperties;
import com.alnolix.util.PropertyUtils;

import java.net.URISyntaxException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Logger;

/**
 ******************************************************************************
 *             Abstract connector
 ******************************************************************************
 */
public abstract class AbstractConnector implements Connector, ConnectorOptions, PropertyDependent {

    protected static final String HIDDENPROPERTY_VALUE = "#hide#";

    protected String namePreffix = "Connector on ";
    protected String displayNamePreffix = "Connector on ";

    protected static Hashtable<String, Boolean> EVENT_LOG_STATUS_LIST = new Hashtable<String, Boolean>();

    protected String name;

    protected String displayName;

    protected String className = this.getClass().getName();

    protected int delay = DEFAULT_DELAY;

    protected int mode = DEFAULT_MODE;

    protected String destination;

    protected boolean activable = DEFAULT_ACTIVABILITY;

    /** textual description of connectivity options       */
    protected String description;

    protected boolean autoflush = false;

    protected int maxFrameBufferSize = DEFAULT_MAX_FRAME_BUFFER_SIZE;

    /** defines whether the connector is active or not */
    protected boolean active = false;

    /** Determines whether the connector is currently attempting to connect */
    private boolean connecting = false;

    /** Determines whether the connector has active connections */
    protected boolean connected = false;

    /** determines the connector's suspending state */
    protected boolean suspended = false;

    /** vector of listeners of this connector events  */
    protected Vector<ConnectorListener> connectorListeners = new Vector<ConnectorListener>();

    protected Date initializationDate = new Date();

    private Vector<CommProtocol> protocols;

    protected Application application;

    protected Vector<Connection> connections = new Vector<Connection>(1);

    /**
     * The logger name is built while name is still null, so every instance of a class shares the
     * logger ending in ".null".
     */
    protected Logger instanceLogger = Logger.getLogger(getClass().getName() + "." + name);

    private static Hashtable<String, PropertyHelper> PROPERTY_HELPERS = new Hashtable<String, PropertyHelper>();

    private int connectionInactivityTimeout = DEFAULT_CONNECTION_INACTIVITY_TIMEOUT;

    private Timer activityTimer;

    protected static Logger logger = Logger.getLogger("AbstractConnector");

    static {
        // These helpers are registered once, in a static table shared by all connector classes.
        // The ranges run from 0 to Integer.MAX_VALUE to match the int fields they feed.
        PropertyHelper propertyHelper = new TimePropertyHelper(PROPERTYNAME_DELAY, 0L, Integer.MAX_VALUE);
        propertyHelper.setDescription("The delay before usage of the connection. Represents the time interval between the occurance of the connection and the launch of the application.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        propertyHelper = new BooleanPropertyHelper(PROPERTYNAME_AUTOFLUSH);
        propertyHelper.setDescription("Enables/disables automatic flushing of data buffered in connector output stream. If this value is true the output data of any connection handled by the connector is flushed automatically before any read operation or input data availability checking performs.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        propertyHelper = new TimePropertyHelper(PROPERTYNAME_CONNECTION_INACTIVITY_TIMEOUT, 0L, Integer.MAX_VALUE);
        propertyHelper.setDescription("If during this time data were neither received nor sent through the connection's streams the connection is closed by the connector. The value <i>zero</i>, applied for this attribute, means a connection can stay inactive forever");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);

        propertyHelper = new TimePropertyHelper(PROPERTYNAME_MAX_FRAME_BUFFER_SIZE, 0L, Integer.MAX_VALUE);
        propertyHelper.setDescription("The maximum size of the frame buffer. Select (0) for a no limit size. Select(2048 or less) to deactivate the template process.");
        propertyHelper.setRequired(false);
        addPropertyHelper(propertyHelper);
    }

    /*
     * Creates a new connector initialized by default values.
     */
    public AbstractConnector() {
        initialize();
    }

    /**
     * Constructs a connector with a given name.
     * 
     * @param name
     *        the name of the connector.
     **/
    protected AbstractConnector(String name) {
        this();
        // The name is set only after initialize() has already called setDefaultName(), so it
        // overrides the default name.
        this.name = name;
    }

    /**
     * Get the connector's name.
     * 
     * @return name the name of the connector.
     **/
    public String getName() {
        return name;
    }

    /**
     * Sets the connector's name.
     * 
     * @param name
     *        the name of the connector
     **/
    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Connector name cannot be null");
        }
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    /**
     * Returns the operation mode of connector.
     * 
     * @return <code>int</code> mode value.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Returns a string describing operation mode of connector.
     * 
     * @return <code>String</code>. Possible return values are
     * <br>- ''server''
     * <br>- ''client''
     * <br>- ''both''
     * <br>- ''none''
     */
    public String getTextMode() {
        // This returns null for any mode outside 0 to 3. The int setter rejects such values, but
        // the bit setters cannot produce them either.
        switch (mode) {
        case MODE_NONE:
            return MODENAME_NONE;
        case MODE_SERVER:
            return MODENAME_SERVER;
        case MODE_CLIENT:
            return MODENAME_CLIENT;
        case MODE_BOTH:
            return MODENAME_BOTH;
        default:
            return null;
        }
    }

    /** Allows the operation mode of connector to be set */
    public void setMode(int mode) {
        if (mode != MODE_NONE && mode != MODE_SERVER && mode != MODE_CLIENT && mode != MODE_BOTH) {
            throw new IllegalArgumentException("Illegal connector mode passed: " + mode);
        }
        this.mode = mode;
    }

    /**
     * Allows the operation mode of connector to be set by string value in format based on
     * constant forms of the mode property
     */
    public void setMode(String mode) {
        // The comparison is case-sensitive, and a null mode throws a NullPointerException.
        if (mode.equals(MODENAME_NONE)) {
            this.mode = MODE_NONE;
        } else if (mode.equals(MODENAME_SERVER)) {
            this.mode = MODE_SERVER;
        } else if (mode.equals(MODENAME_CLIENT)) {
            this.mode = MODE_CLIENT;
        } else if (mode.equals(MODENAME_BOTH)) {
            this.mode = MODE_BOTH;
        } else {
            throw new IllegalArgumentException("Illegal mode value passed: " + mode);
        }
    }

    /**
     * Detects whether the server mode is enabled or not.
     * 
     * @return boolean enabled or not enabled in server mode
     */
    public boolean isServer() {
        // Mode is a bit set: bit 1 means server and bit 2 means client. The value 3 sets both, and
        // 0 sets neither.
        if ((mode & MODE_SERVER) == MODE_SERVER) {
            return true;
        }
        return false;
    }

    /**
     * Enables or disables the server mode.
     * 
     * @param on
     *        boolean - enable the server mode only if on is true
     */
    public void setServer(boolean on) {
        if (on) {
            mode |= MODE_SERVER;
        } else {
            // Clearing one bit keeps the other bit, so turning off server on a mode of 3 leaves a
            // mode of 2 (client).
            mode &= ~MODE_SERVER;
        }
    }

    /**
     * Detects whether the client mode is enabled or not.
     * 
     * @return boolean enabled or not enabled in client mode
     */
    public boolean isClient() {
        if ((mode & MODE_CLIENT) == MODE_CLIENT) {
            return true;
        }
        return false;
    }

    /**
     * Enables or disables the client mode.
     * 
     * @param on
     *        boolean - enable the client mode only if on is true
     */
    public void setClient(boolean on) {
        if (on) {
            mode |= MODE_CLIENT;
        } else {
            mode &= ~MODE_CLIENT;
        }
    }

    /**
     * Gets the target destination of call attempts.
     * 
     * @return target destination specified by string with format
     *         <connection_type>://<connection_string>
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Sets the target destination of call attempts.
     * 
     * @param destination
     *        destination specified by string with format
     *        <connection_type>://<connection_string>
     */
    public void setDestination(String destination) {
        // Null and empty destinations skip validation, so either one can be stored to clear the
        // destination.
        if (destination != null && destination.length() > 0 && !isDestinationValid(destination)) {
            throw new IllegalArgumentException("Destination \"" + destination + "\" is not valid");
        }
        this.destination = destination;
    }

    /**
     * Parses destination string into connection type and connection string parts.
     * 
     * @param destination
     *        string to return the parts of
     * @return String[] two elements array containing destination's parts or null
     *         if passed string is null.
     */
    protected static String[] parseDestination(String destination) {
        if (destination == null) {
            return null;
        }

        String separator = "://";
        String[] parts = new String[2];
        int index = destination.indexOf(separator);
        if (index != -1) {
            parts[0] = destination.substring(0, index);
            // Only the first separator splits the string, so later "://" sequences stay in the
            // connection string.
            index += separator.length();
            if (destination.length() > index) {
                parts[1] = destination.substring(index);
            }
        } else {
            parts[0] = null;
            parts[1] = destination;
        }
        return parts;
    }

    /**
     * Extract connection type from destination.
     */
    protected static String extractConnectionType(String destination) {
        String[] parts;
        parts = parseDestination(destination);
        if (parts != null) {
            return parts[0];
        } else {
            return null;
        }
    }

    public abstract boolean isDestinationValid(String destination);

    /**
     * The delay before usage of the connection.
     * Represents the time interval between the occurance of the connection and the launch of the application.
     */
    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Activation of the connector may be disabled by setting this flag to false
     */
    public boolean isActivable() {
        return activable;
    }

    public void setActivable(boolean activable) {
        this.activable = activable;
    }

    /** Returns textual description of connectivity options. */
    public String getDescription() {
        return description;
    }

    /** Sets textual description of connectivity options. */
    public void setDescription(String description) {
        this.description = description;
    }

    /*
     * Enables/disables automatic flushing of data buffered in connector output
     * stream. If this value is true the output data of any connection handled
     * by the connector is flushed automatically before any read operation or
     * input data availability checking performs.
     */
    public boolean isAutoflush() {
        return autoflush;
    }

    /*
     * Enables/disables automatic flushing of data buffered in connector output
     * stream. If this value is true the output data of any connection handled
     * by the connector is flushed automatically before any read operation or
     * input data availability checking performs.
     */
    public void setAutoflush(boolean autoflush) {
        this.autoflush = autoflush;
    }

    /**
     * The maximum size of the frame buffer.
     * Select (0) for a no limit size.
     * Select(2048 or less) to deactivate the template process.
     */
    public int getMaxFrameBufferSize() {
        return maxFrameBufferSize;
    }

    public void setMaxFrameBufferSize(int maxFrameBufferSize) {
        this.maxFrameBufferSize = maxFrameBufferSize;
    }

    /**
     * Returns the inactivity timeout for connections managed by this connector in milliseconds.
     * If during this time data were neither received nor sent through the connection's streams
     * the connection is closed by the connector.
     * @return the inactivity timeout for connections
     */
    public int getConnectionInactivityTimeout() {
        return connectionInactivityTimeout;
    }

    /**
     * Sets the inactivity timeout for the connections managed by this connector.
     * If during this time data were neither received nor sent through the connection's streams
     * the connection will be closed by the connector. The value <i>zero</i> means a connection
     * can stay inactive forever.
     * @param timeout the inactivity timeout for the connections
     */
    public void setConnectionInactivityTimeout(int timeout) {
        connectionInactivityTimeout = timeout;
    }

    /**
     * Detects whether the connector is active or not.
     * Active means that the connector is started and ready for a new
     * connection.
     * 
     * @return a <code>boolean</code> value.
     */
    public boolean isActive() {
        return active;
    }

    /**
    * Detects whether the connector is connected or not.
    * 
    * @return a <code>boolean</code> value.
    */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Detects whether the connector is currently attempting to connect or not.
     * 
     * @return a <code>boolean</code> value.
     */
    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Detects whether the connector is suspended or not.
     * 
     * @return a <code>boolean</code> value.
     */
    public boolean isSuspended() {
        return suspended;
    }

    public Date getInitializationDate() {
        return initializationDate;
    }

    public void setInitializationDate(Date initializationDate) {
        this.initializationDate = initializationDate;
    }

    public static Hashtable<String, Boolean> getEventLogStatusList() {
        return EVENT_LOG_STATUS_LIST;
    }

    public static void setEventLogStatusList(Hashtable<String, Boolean> events) {
        EVENT_LOG_STATUS_LIST = events;
    }

    public static void disableEventLog(String eventType) {
        EVENT_LOG_STATUS_LIST.remove(eventType);
    }

    public static void enableEventLog(String eventType) {
        EVENT_LOG_STATUS_LIST.put(eventType, true);
    }

    /**
     * Returns all communication protocols bound with this connector
     * @return all communication protocols bound with this connector
     */
    public Vector<CommProtocol> getProtocols() {
        return protocols;
    }

    /**
     * Binds the communication protocols with this connected connector
     * @param protocols List of communication protocols to bind to connector
     */
    public void setProtocols(Vector<CommProtocol> protocols) {
        this.protocols = protocols;
    }

    /**
     * Adds a communication protocol to the binded protocol list.
     * @param protocol - communication protocol for adding
     */
    public void addProtocol(CommProtocol protocol) {
        if (protocols == null) {
            protocols = new Vector<CommProtocol>();
        }
        protocols.add(protocol);
    }

    /**
     * Returns the application which backs up the connector.
     * 
     * @return a <code>Application</code> value.
     */
    public Application getApplication() {
        return application;
    }

    /**
     * Sets the application which backs up the connector.
     * 
     * @param application
     *        the application for backing up.
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    public Properties getProperties() {
        AdvancedProperties properties = new AdvancedProperties();
        properties.setTimeProperty(PROPERTYNAME_DELAY, getDelay());
        properties.setProperty(PROPERTYNAME_AUTOFLUSH, String.valueOf(isAutoflush()));
        properties.setTimeProperty(PROPERTYNAME_CONNECTION_INACTIVITY_TIMEOUT, getConnectionInactivityTimeout());
        properties.setProperty(PROPERTYNAME_MAX_FRAME_BUFFER_SIZE, String.valueOf(getMaxFrameBufferSize()));
        return properties;
    }

    public void setProperties(Properties properties) {
        // Each property falls back to the current value, and to the listed default when absent.
        // The cast to int truncates any time value larger than Integer.MAX_VALUE.
        setDelay((int) PropertyUtils.getTimePropertyValue(properties, PROPERTYNAME_DELAY, getDelay(), DEFAULT_DELAY));
        setAutoflush(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_AUTOFLUSH, Boolean.valueOf(isAutoflush()), Boolean.valueOf(false)));
        setConnectionInactivityTimeout((int) PropertyUtils.getTimePropertyValue(properties, PROPERTYNAME_CONNECTION_INACTIVITY_TIMEOUT, getConnectionInactivityTimeout(), DEFAULT_CONNECTION_INACTIVITY_TIMEOUT));
        setMaxFrameBufferSize(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_MAX_FRAME_BUFFER_SIZE, getMaxFrameBufferSize(), DEFAULT_MAX_FRAME_BUFFER_SIZE));
    }

    public static Hashtable<String, PropertyHelper> getPropertyHelpers() {
        // A copy is returned so callers cannot change the shared helper table. Changes go through
        // addPropertyHelper and removePropertyHelper.
        return new Hashtable<String, PropertyHelper>(PROPERTY_HELPERS);
    }

    protected static void addPropertyHelper(PropertyHelper propertyHelper) {
        // Helpers are keyed by name, so adding another helper with the same name replaces the
        // earlier one.
        PROPERTY_HELPERS.put(propertyHelper.getName(), propertyHelper);
    }

    protected static void removePropertyHelper(String name) {
        PROPERTY_HELPERS.remove(name);
    }

    public String[] getPropertyDependants(String property) {
        return null;
    }

    public java.util.Properties impactPropertyDependants(String property, String newValue) {
        return null;
    }

    public void addConnectorListener(ConnectorListener listener) throws java.util.TooManyListenersException {
        connectorListeners.addElement(listener);
    }

    /*
     * Removes a ConnectorListener.
     */
    public void removeConnectorListener(ConnectorListener listener) {
        connectorListeners.removeElement(listener);
    }

    /** Use this method to call Connector event listeners.     */
    protected void notifyConnectorEvent(int eventCode, CallRequest callRequest, Connection connection, String message) {
        final ConnectorEvent e;
        if (connection != null) {
            e = new ConnectorEvent(connection);
        } else {
            e = new ConnectorEvent(this, callRequest, message);
        }

        /*
         * Now send the event to all registered listeners.
         */
        Object[] listeners = connectorListeners.toArray();
        int size = listeners.length;
        // Listeners are looped over in a copy taken before the loop, so one that is removed
        // during notification is still told this event, and one added during it is skipped.
        for (int i = 0; i < size; i++) {
            ConnectorListener listener = (ConnectorListener) listeners[i];
            switch (eventCode) {
            case ConnectorEvent.CONNECTOR_ACTIVATING:
                listener.onConnectorStartedActivation(e);
                break;
            case ConnectorEvent.CONNECTOR_ACTIVATED:
                listener.onConnectorActivated(e);
                break;
            case ConnectorEvent.CONNECTOR_CONNECTED:
                // CONNECTOR_CONNECTED reaches listeners only when a connection is present.
                if (connection != null) {
                    listener.onConnectorConnected(e);
                }
                break;
            case ConnectorEvent.CONNECTOR_DISCONNECTED:
                listener.onConnectorDisconnected(e);
                break;
            case ConnectorEvent.CONNECTOR_CLOSED:
                listener.onConnectorClosed(e);
                break;
            case ConnectorEvent.ERROR_OCCURED:
                listener.onErrorOccured(e);
                break;
            case ConnectorEvent.CONNECTOR_CONNECTING:
                listener.onConnectorStartedConnection(e);
                break;
            default:
                // An unknown code throws only when at least one listener is registered. With no
                // listeners, nothing is checked.
                throw new IllegalArgumentException("Unknown value of ConnectorEvent id: " + eventCode);
            }
        }
    }

    protected void notifyConnectorEvent(int eventId, CallRequest callRequest) {
        switch (eventId) {
        case ConnectorEvent.CONNECTOR_ACTIVATING:
        case ConnectorEvent.CONNECTOR_ACTIVATED:
        case ConnectorEvent.CONNECTOR_CONNECTING:
            notifyConnectorEvent(eventId, callRequest, null, null);
            break;
        default:
            throw new IllegalArgumentException("Illegal value of ConnectorEvent id: " + eventId);
        }
    }

    protected void notifyConnectorEvent(int eventId) {
        switch (eventId) {
        case ConnectorEvent.CONNECTOR_ACTIVATING:
        case ConnectorEvent.CONNECTOR_ACTIVATED:
        case ConnectorEvent.CONNECTOR_CLOSED:
            notifyConnectorEvent(eventId, null, null, null);
            break;
        default:
            throw new IllegalArgumentException("Illegal value of ConnectorEvent id: " + eventId);
        }
    }

    protected void notifyConnectorEvent(int eventId, Connection connection) {
        switch (eventId) {
        case ConnectorEvent.CONNECTOR_CONNECTED:
        case ConnectorEvent.CONNECTOR_DISCONNECTED:
            break;
        default:
            throw new IllegalArgumentException("Illegal value of ConnectorEvent id: " + eventId);
        }
        // This check comes first so that only CONNECTOR_CONNECTED or CONNECTOR_DISCONNECTED goes
        // out with a connection. A null connection throws a NullPointerException here.
        notifyConnectorEvent(eventId, connection.getCallRequest(), connection, null);
    }

    protected void notifyConnectorEvent(Connection connection) {
        notifyConnectorEvent(ConnectorEvent.CONNECTOR_CONNECTED, connection.getCallRequest(), connection, null);
    }

    protected void notifyConnectorEvent(CallRequest callRequest, String message) {
        notifyConnectorEvent(ConnectorEvent.ERROR_OCCURED, callRequest, null, message);
    }

    /*
     * to notify on errors which are not proceeded with call request 
     */
    protected void notifyConnectorEvent(String message) {
        notifyConnectorEvent(null, message);
    }

    /**
     * Sets the default name of connector.
     */
    protected abstract void setDefaultName();

    public abstract void setDefaultDisplayName();

    public void initialize() {
        // The subclass hook runs before the defaults below are assigned, and while the constructor
        // is running. Fields that the subclass initializes itself are not yet set when this hook
        // runs.
        setDefaultName();
        displayName = null;
        description = null;
        mode = DEFAULT_MODE;
        destination = null;
        delay = DEFAULT_DELAY;
        connectionInactivityTimeout = DEFAULT_CONNECTION_INACTIVITY_TIMEOUT;
        activable = DEFAULT_ACTIVABILITY;
        application = null;
        protocols = null;
        initializationDate = new Date();
        instanceLogger.finest("Connector is initialized by DEFAULT values");
    }

    /**
     * Assigns the values obtained by copying passed connector to the actual connector.
     * @param connector - the connector to GET values from
     */
    public void initialize(AbstractConnector connector) {
        // A null argument fails here with a NullPointerException from getClass(), not with the
        // IllegalArgumentException.
        if (!(connector instanceof AbstractConnector)) {
            throw new IllegalArgumentException("Illegal type of connector is passed: " + connector.getClass().getName());
        }

        // Copying is skipped when the connectors are already equal by equals(), which compares
        // every copied setting. Autoflush and the frame buffer size are never copied. The protocol
        // vector is shared, not duplicated.
        if (!equals(connector)) {
            this.namePreffix = connector.namePreffix;
            this.displayNamePreffix = connector.displayNamePreffix;
            this.name = connector.name;
            this.displayName = connector.displayName;
            this.description = connector.description;
            this.mode = connector.mode;
            this.destination = connector.destination;
            this.delay = connector.delay;
            this.connectionInactivityTimeout = connector.connectionInactivityTimeout;
            this.activable = connector.activable;
            this.application = connector.application;
            this.protocols = connector.protocols;
            this.initializationDate = new Date();
            instanceLogger.finest("Connector is initialized by new values");
        }
    }

    public void activate() throws Exception {
        // Activation is a no-op when the connector is not activable or is already active.
        // Listeners get CONNECTOR_ACTIVATING before the port is opened and CONNECTOR_ACTIVATED only
        // after active is set.
        if (activable && !isActive()) {
            try {
                notifyConnectorEvent(ConnectorEvent.CONNECTOR_ACTIVATING);

                /* Initialize communication port of current connector */
                initPort();
                /* If this connector acts as server it listens the port to which it can be connected by clients */
                if (isServer())
                    listenPort();

                /*Create timer to provide regular activity checking on connections*/
                activityTimer = new Timer(true);
                /*Activity timeout is specified, timer task for activity check will be scheduled*/
                if (connectionInactivityTimeout > 0) {
                    // The watchdog first runs immediately and then every
                    // DEFAULT_CONNECTION_WATCH_PERIOD ms. With a zero timeout, no task is scheduled
                    // and connections are never closed for inactivity. The daemon timer is still
                    // created, so close() can always cancel it.
                    activityTimer.schedule(new ConnectionWatchdog(), 0L, DEFAULT_CONNECTION_WATCH_PERIOD);
                }

                /* Now when port is initialized and listening it is active */
                active = true;
                if (EVENT_LOG_STATUS_LIST != null) {
                    Boolean b = EVENT_LOG_STATUS_LIST.get("CONNECTOR_ACTIVATED");
                    if (b != null && b.booleanValue() == true) {
                        instanceLogger.info("Connector is activated");
                    }
                }
                notifyConnectorEvent(ConnectorEvent.CONNECTOR_ACTIVATED);
            } catch (Exception e) {
                final String message = "Connector is not activated: " + e.getMessage();
                instanceLogger.warning(message);
                notifyConnectorEvent(message);

                /* Make sure everything is closed */
                try {
                    // On any activation failure the port is closed, and errors from closing are
                    // ignored. The original exception is then rethrown, so callers see the first
                    // cause and not the cleanup error.
                    closePort();
                } catch (Exception e1) {
                }
                throw e;
            }
        }
    }

    /*
     * Initializes the communication port of the connector. May perform server socket initialization etc.
     */
    protected abstract void initPort() throws Exception;

    /*
     * Method used by a connector for listening incoming connections.
     */
    protected abstract void listenPort() throws Exception;

    /*
     * temporary stops port listening
     */
    protected abstract void suspendListening() throws Exception;

    /*
     * restarts port listening
     */
    protected abstract void resumeListening() throws Exception;

    /**
     * Returns the user port's input stream.
     * 
     * @return the user port's input stream.
     */
    public abstract java.io.InputStream getPortInputStream() throws java.io.IOException;

    /**
     * Returns the user port's output stream.
     * 
     * @return the user port's output stream.
     */
    public abstract java.io.OutputStream getPortOutputStream() throws java.io.IOException;

    protected abstract Connection connectImpl(String destination) throws InterruptedException, java.io.IOException, URISyntaxException, SecurityException;

    public void connect(CallRequest request) throws IllegalArgumentException, InterruptedException, java.io.IOException, IllegalStateException, SecurityException {
        final String destination = request.getDestination();

        if (!isDestinationValid(destination)) {
            throw new IllegalArgumentException("Destination is not valid: " + destination);
        }

        /* To call connect you should have the connector in active state */
        if (!isActive()) {
            throw new IllegalStateException("Connector is not active");
        }

        if (isConnecting()) {
            throw new java.io.IOException("Connector is currently attempting to connect. Only single outgoing connection is available in this version");
        }

        /*
         * Being a communicating agent with capability to initiate connection, the connector should be able to exchange data through
         * some communication port within the given connection. We assume that connect method of an extending class will return a
         * Connection object which covers all the details of connection establishment (implementation should consider opening
         * communication port, calling the remote side, wait the response, etc.).
         */
        Connection connection = null;
        // The connecting flag allows only one outgoing attempt at a time, and the finally block
        // always clears it. The check above and this assignment are not done atomically.
        connecting = true;
        try {
            instanceLogger.info("Connector is connecting to " + destination + " ...");
            notifyConnectorEvent(ConnectorEvent.CONNECTOR_CONNECTING, request);
            connection = connectImpl(destination);
            connection.setCallRequest(request);
            connection.getProperties().put("Destination", destination);
            connected = true;
        } catch (Exception e) {
            String msg = e.getMessage();
            if (e instanceof InterruptedException) {
                msg = "Attempt to connect has been interrupted" + (msg == null ? "" : ": " + msg);
            } else {
                msg = "Attempt to connect failed" + (msg == null ? "" : ": " + msg);
            }
            instanceLogger.warning(msg);
            notifyConnectorEvent(request, msg);
            // Interruptions and security failures keep their type. Every other failure, including
            // a runtime exception from connectImpl or a null connection, reaches the caller as an
            // IOException carrying the logged message.
            if (e instanceof InterruptedException) {
                throw new InterruptedException(msg);
            } else if (e instanceof SecurityException) {
                throw (SecurityException) e;
            } else {
                throw new java.io.IOException(msg);
            }
        } finally {
            connecting = false;
        }
        // The connection is registered and bound to protocols only after the connecting flag is
        // cleared. A second connect can start while this one is still setting up its protocols.
        onConnection(connection, true);
    }

    public void connect(String destination) throws IllegalArgumentException, InterruptedException, java.io.IOException, IllegalStateException, SecurityException {
        connect(new DefaultCallRequest(destination));
    }

    public void connect() throws IllegalArgumentException, InterruptedException, java.io.IOException, IllegalStateException, SecurityException {
        connect(destination);
    }

    /**
     * Apply necessary protocol stuff to new connection.
     * @param connection recently established or detected connection
     * @param selfConnected identifies connection initiative.
     */
    protected void onConnection(Connection connection, boolean selfConnected) {
        if (connection != null) {
            /*
             * Register the connection so that it is managed by the connector.
             */
            try {
                addConnection(connection);

                if (EVENT_LOG_STATUS_LIST != null) {
                    Boolean b = EVENT_LOG_STATUS_LIST.get("CONNECTOR_CONNECTED");
                    if (b != null && b.booleanValue() == true) {
                        instanceLogger.info("Connector has " + (selfConnected ? "established" : "detected") + " connection: " + connection.toString());
                    }
                }

                /*
                 * Check if there are protocols binded with this connector, and if they are defined for the role of the connection then
                 * initialize them with communication streams available for the new connection and make the bind so that they be
                 * available for usage.
                 */
                if (protocols != null) {
                    // The connection role is decided by who started it: outgoing connections use
                    // protocols whose mode is "client", and accepted ones use "server".
                    CommProtocol protocol = bindProtocols(connection, selfConnected ? CommProtocolOptions.CLIENT_MODE : CommProtocolOptions.SERVER_MODE);
                    if (protocol != null) {
                        try {
                            // A connection the connector placed opens its stack in client mode.
                            if (selfConnected) {
                                ((ConnectionImpl) connection).openCommProtocol(protocol, true);
                            } else {
                                ((ConnectionImpl) connection).openCommProtocol(protocol);
                            }
                        } catch (java.io.IOException e) {
                            final String connectionInfo = connection.toString();
                            instanceLogger.warning(e.getMessage());
                            // When the protocol stack cannot be opened, the connection is dropped
                            // before the error event is sent. The text of the connection is
                            // captured first so the message can still describe it.
                            disconnect(connection);
                            notifyConnectorEvent(connection.getCallRequest(), "I/O error occured in connector during process connection: " + connectionInfo + e.getMessage());
                            return;
                        }
                    }
                }
                notifyConnectorEvent(connection);
            } catch (NullPointerException e) {
                return;
            }
        }
    }

    /**
     * Registers connection with connector.
     * @param connection to register
     */
    protected void addConnection(Connection connection) {
        connections.add(connection);
        connected = true;
    }

    /**
     * Returns the connection identified by the specified connection id.
     * 
     * @return associated with connection id connection or null if no
     *         such connection is registered.
     * @throws none
     */
    public Connection getConnectionById(long id) {
        int size = connections.size();
        for (int i = 0; i < size; i++) {
            Connection c = connections.elementAt(i);
            if (id == c.getId()) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the number of connections currently registered with the
     * connector.
     * 
     * @return count of registered connections
     * @throws none
     */
    public int getConnectionCount() {
        // Every lookup over connections treats a null vector as having no connections.
        if (connections != null)
            return connections.size();
        else
            return 0;
    }

    /**
     * Returns the connections currently registered with the connector.
     * 
     * @return array of all registered connections, or null if the
     *         collection of connections does not exist
     */
    public Connection[] getConnections() {
        if (connections != null) {
            Connection[] buf = new Connection[connections.size()];
            // The returned array is a snapshot, so changing it does not change the registered
            // connections.
            connections.toArray(buf);
            return buf;
        } else
            return null;
    }

    /**
     * Detects whether the connection is detected and registered in the
     * collection of current connections or not.
     * 
     * @return true if the connection is registered
     * @throws none
     */
    public boolean contains(Connection connection) {
        if (connections != null)
            return connections.contains(connection);
        else
            return false;
    }

    /**
     * Disconnects from the specified connection.
     * If the specified connection is unrecognized by the connector nothing is done.
     * 
     * @param connection
     *        the connection for disconnecting.
     **/
    public void disconnect(Connection connection) {
        // Unknown connections are ignored, so disconnecting the same connection twice sends
        // CONNECTOR_DISCONNECTED only once.
        if (!contains(connection))
            return;

        closeConnection(connection);
        if (EVENT_LOG_STATUS_LIST != null) {
            Boolean b = EVENT_LOG_STATUS_LIST.get("CONNECTOR_DISCONNECTED");
            if (b != null && b.booleanValue() == true) {
                final long duration = System.currentTimeMillis() - connection.getTimestamp();
                StringBuffer sBuf = new StringBuffer();

                // The elapsed milliseconds are formatted as hh:mm:ss, and each part is zero-padded
                // to two digits. For example, 3725000 ms gives 01:02:05. Hours are not wrapped, so
                // 100 or more hours prints three digits.
                int value = (int) (duration / 3600000L);
                long remainder = duration % 3600000L;
                if (value < 10) {
                    sBuf.append('0');
                }
                sBuf.append(value);
                sBuf.append(':');

                value = (int) (remainder / 60000L);
                remainder %= 60000L;
                if (value < 10) {
                    sBuf.append('0');
                }
                sBuf.append(value);
                sBuf.append(':');

                value = (int) (remainder / 1000L);
                if (value < 10) {
                    sBuf.append('0');
                }
                sBuf.append(value);

                instanceLogger.info("Connector has closed connection: " + connection.getId() + " (duration=" + sBuf.toString() + ")");
            }
        }
        // CONNECTOR_DISCONNECTED is sent after the connection has been closed and removed.
        notifyConnectorEvent(ConnectorEvent.CONNECTOR_DISCONNECTED, connection);
    }

    /**
     * Close connection
     * 
     * @param connection passed for close. If the specified connection is unrecognized or
     *        connection is null there is no operation performed by this method.
     */
    protected void closeConnection(Connection connection) {
        if (connection != null && contains(connection)) {
            final String connectionInfo = connection.toString();
            try {
                // The connection is unregistered before it is closed. Even if close() throws, the
                // connector no longer tracks it.
                removeConnection(connection);
                ((ConnectionImpl) connection).close();
            } catch (java.io.IOException e) {
                instanceLogger.warning("closeConnection: " + e.getMessage());
                notifyConnectorEvent(connection.getCallRequest(), "Error occured during closing connection: " + connectionInfo + ": " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disconnects from all connections conducted by the connector.
     * 
     * @throws none
     **/
    public void disconnect() {
        synchronized (connections) {
            // The vector is copied so that disconnect(Connection) can remove entries while this
            // loop walks the copy.
            Vector<Connection> v = new Vector<Connection>(connections);
            Iterator<Connection> iterator = v.iterator();
            while (iterator.hasNext()) {
                disconnect(iterator.next());
            }
            // This clears any connections that disconnect(Connection) did not remove, so the
            // connector ends up empty.
            connections.removeAllElements();
        }
    }

    /**
     * Unregisters given connection from the collection of connector connections
     * @param connection the connection to remove
     */
    protected void removeConnection(Connection connection) {
        // The remove itself is outside the synchronized block. Vector methods lock on the vector
        // itself, so the same monitor still guards it.
        connections.remove(connection);
        synchronized (connections) {
            if (connections.size() == 0) {
                connected = false;
            }
        }
    }

    /**
     * Closes this connector.
     * 
     * @throws Exception
     *         if an exception occurs during this operation.
     */
    public void close() throws Exception {
        if (isActive()) {
            try {
                disconnect();
                closePort();
            } catch (Exception e) {
                String message = e.getMessage();
                instanceLogger.warning(message);
                notifyConnectorEvent(message);
                // rethrow the exception to allow further processing.
                throw e;
            } finally { // guaranteed finally block execution
                try {
                    // This runs whether or not disconnecting and closing the port failed. The
                    // connector always ends up inactive, and listeners always get CONNECTOR_CLOSED.
                    // A null timer or a cancel error is swallowed here.
                    activityTimer.cancel();
                } catch (Exception e) {
                }
                active = false;
                connected = false;
                if (EVENT_LOG_STATUS_LIST != null) {
                    Boolean b = EVENT_LOG_STATUS_LIST.get("CONNECTOR_DEACTIVATED");
                    if (b != null && b.booleanValue() == true) {
                        instanceLogger.info("Connector is deactivated");
                    }
                }
                notifyConnectorEvent(ConnectorEvent.CONNECTOR_CLOSED);
            }
        }
    }

    /*
     * Closes communication port associated with connector.
     */
    protected abstract void closePort() throws Exception;

    /**
     * Binds communication protocols to connection by mode of connection.
     * 
     * @param connection
     *        to bind the protocols by mode given
     */
    private CommProtocol bindProtocols(Connection connection, String mode) {
        if (protocols != null) {
            int size = protocols.size();
            if (size > 0) {
                try {
                    CommProtocol protocol = null;
                    // protocolPrev tracks the last matching protocol, not the previous list
                    // element, so non-matching entries are skipped when building the chain.
                    CommProtocol protocolPrev = null;
                    for (int i = 0; i < size; i++) {
                        protocol = protocols.elementAt(i);
                        // Only protocols whose mode matches the role take part, compared without
                        // regard to case. Each one is cloned so that connections do not share
                        // protocol state.
                        if (mode != null && mode.compareToIgnoreCase(protocol.getMode()) == 0) {
                            protocol = (CommProtocol) ((AbstractCommProtocol) protocol).clone();
                            protocol.initialize(connection.getInputStream(), connection.getOutputStream());

                            // Each matching protocol is bound on top of the previous matching one,
                            // in list order. The last match is returned as the top of the stack.
                            // For example, with a list of client A, server B and client C, on a
                            // client connection C is bound to A and C is returned.
                            if (i > 0 && protocolPrev != null)
                                protocol.bindTo(protocolPrev);

                            protocolPrev = protocol;
                        }
                    }
                    // Null is returned when no protocol matches the role. The caller then opens no
                    // protocol at all.
                    return protocolPrev;
                } catch (java.io.IOException e) {
                    final String message = "I/O error occured during binding communication protocols: " + e.getMessage();
                    instanceLogger.warning(message);
                    notifyConnectorEvent(connection.getCallRequest(), message);
                    return null;
                } catch (Exception e) {
                    instanceLogger.warning(e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Detects whether this connector is equal to ''obj''.
     * 
     * @param obj
     *        an Object value.
     * @return a <code>boolean</code> value.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof AbstractConnector) {
            AbstractConnector connector = (AbstractConnector) obj;

            boolean protocolsEqual = true;
            // Protocol lists are compared element by element in order. A null list equals only
            // another null list, so an empty list differs from a null one.
            if (protocols != null && connector.protocols != null) {
                int size = protocols.size();
                if (size == connector.protocols.size()) {
                    for (int i = 0; i < size; i++) {
                        CommProtocol protocol1 = protocols.get(i);
                        CommProtocol protocol2 = connector.protocols.get(i);
                        protocolsEqual = protocol1 == null ? protocol2 == null : protocol1.equals(protocol2);
                        if (!protocolsEqual) {
                            break;
                        }
                    }
                } else {
                    protocolsEqual = false;
                }
            } else if (protocols != connector.protocols) {
                protocolsEqual = false;
            }

            // Equality takes every setting that initialize copies. equals is overridden
            // without hashCode, so equal connectors can still hash differently.
            if (delay == connector.delay && activable == connector.activable && (name == null ? connector.name == null : name.equals(connector.name)) && (application == null ? connector.application == null : application.equals(connector.application)) && protocolsEqual
                    && mode == connector.mode && connectionInactivityTimeout == connector.connectionInactivityTimeout
                    && (displayName == null ? connector.displayName == null : displayName.equals(connector.displayName))
                    && (description == null ? connector.description == null : description.equals(connector.description))
                    && (destination == null ? connector.destination == null : destination.equals(connector.destination))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a string describing type of connector.
     * 
     * @return <code>String</code> type of connector.
     */
    public abstract String getDisplayType();

    /**
     * Represents this Connector as a string of format
     * {type: name}
     * delay=
     * <protocol>
     * Application: application
     * 
     * @return a <code>String</code> value.
     */
    @Override
    public String toString() {

        StringBuffer protocolsBuf = new StringBuffer("");
        if (protocols != null) {
            int size = protocols.size();

            if (size > 0) {
                protocolsBuf.append("\nProtocols: ");
                for (int i = 0; i < size; i++) {
                    CommProtocol protocol = protocols.elementAt(i);
                    if (protocol != null) {
                        protocolsBuf.append((i > 0 ? ";\n           " : "") + protocol.toString());
                    }
                }
            }
        }

        String type = null;
        try {
            type = getDisplayType();
        } catch (Exception e) {
        }
        if (type != null) {
            // Only the part after the last dot is kept. For example, "a.b.TcpConnector" becomes
            // "TcpConnector". A failing getDisplayType() prints as "null".
            type = type.substring(type.lastIndexOf('.') + 1);
        }

        StringBuffer buf = new StringBuffer(type + ": " + getName() + "\ndelay=" + getDelay() + protocolsBuf + "\nApplication: " + (application == null ? "null" : application.toString()));

        return buf.toString();
    }

    public static CommProtocol instantiateProtocol(String className) throws InstantiationException {
        Class cl = null;
        //Instantiate protocol
        try {
            cl = Class.forName(className);
            // The protocol class must have an accessible no-argument constructor. A class that
            // does not implement CommProtocol throws ClassCastException here rather than
            // InstantiationException.
            return (CommProtocol) cl.newInstance();
        }
        /* Protocol class not found */
        catch (ClassNotFoundException e) {
            throw new InstantiationException("Class '" + className + "' not found");
        } catch (InstantiationException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw new InstantiationException("Illegal access to class '" + className);
        }
    }

    /**
     * Timer task responsible for periodical checking of activity of all existing connections.
     * Allows to release resources allocated by inactive connections.
     */
    private class ConnectionWatchdog extends TimerTask {
        /**
         *  The connection statistics to be used to define the activity of connections between re-checks
         */
        private Hashtable<Connection, ConnectionStatistic> connectionStatisticMap = new Hashtable<Connection, ConnectionStatistic>();

        @Override
        public void run() {
            instanceLogger.finest("ConnectionWatchdog is started");
            // This holds the same lock that disconnect() and removeConnection() take on the
            // connections vector. Closing a connection from inside this block happens under that
            // lock.
            synchronized (connections) {
                // synchronized iteration over hashtable keys:
                Vector<Connection> watchedConnections = new Vector<Connection>(connectionStatisticMap.keySet());

                //clear the data for connections which were already closed:
                Iterator<Connection> iterator = watchedConnections.iterator();
                while (iterator.hasNext()) {
                    Connection connection = iterator.next();
                    // Snapshots of connections that are no longer registered are dropped first.
                    // This keeps the map from holding closed connections indefinitely.
                    if (!connections.contains(connection)) {
                        connectionStatisticMap.remove(connection);
                    }
                }

                // synchronized iteration over the connections Vector:
                Vector<Connection> connectionPool = new Vector<Connection>(connections);

                iterator = connectionPool.iterator();
                while (iterator.hasNext()) {
                    Connection connection = iterator.next();
                    // A connection seen for the first time is only recorded here. Its activity is
                    // judged on a later run, once a snapshot exists to compare against.
                    if (connectionStatisticMap.containsKey(connection)) {
                        ConnectionStatistic connectionStatistic = connectionStatisticMap.get(connection);

                        // A connection is judged only after a full timeout has passed since its
                        // last recorded activity. Even then it is closed only if both byte
                        // counters are unchanged since the last snapshot. With a 60000 ms timeout
                        // and a 5000 ms period, an idle connection is closed between 60 and 65
                        // seconds after its last update.
                        if (System.currentTimeMillis() - connectionStatistic.getUpdateTimestamp() > connectionInactivityTimeout) {
                            if (connection.getReceivedBytesNumber() != connectionStatistic.getBytesReceived() || connection.getSentBytesNumber() != connectionStatistic.getBytesSent()) {
                                // the connection is alive, register the statistic new state:
                                instanceLogger.finest("Connection " + connection.getId() + " is alive: " + (connection.getReceivedBytesNumber() - connectionStatistic.getBytesReceived()) + " bytes have been received and " + (connection.getSentBytesNumber() - connectionStatistic.getBytesSent()) + " bytes have been sent since last watch");
                                if (connection.getReceivedBytesNumber() != connectionStatistic.getBytesReceived()) {
                                    connectionStatistic.updateBytesReceived();
                                }
                                if (connection.getSentBytesNumber() != connectionStatistic.getBytesSent()) {
                                    connectionStatistic.updateBytesSent();
                                }
                            } else {
                                // no data was exchanged during the inactivity timeout, close connection:
                                instanceLogger.info("Connection " + connection.getId() + " has not been used during inactivity timeout specified by connector (" + connectionInactivityTimeout + ") --> it is being closed...");
                                disconnect(connection);
                                connectionStatisticMap.remove(connection);
                            }
                        }
                    } else {
                        // register new connection:
                        connectionStatisticMap.put(connection, new ConnectionStatistic(connection));
                    }
                }
            }
            instanceLogger.finest("ConnectionWatchdog is completed");
        }

        /**
         *  The class which holds connection statistics to be used to define the activity of connections between re-checks
         */
        private class ConnectionStatistic {
            private Connection connection;
            private long updateTimestamp;
            private long bytesReceived;
            private long bytesSent;

            public ConnectionStatistic(Connection connection) {
                this.connection = connection;
                // The first snapshot is taken from the connection's own timestamp rather than the
                // current time. A connection that was already idle for longer than the timeout
                // when first seen can therefore be closed on the next run.
                updateTimestamp = connection.getTimestamp();
                bytesReceived = connection.getReceivedBytesNumber();
                bytesSent = connection.getSentBytesNumber();
            }

            public long getUpdateTimestamp() {
                return updateTimestamp;
            }

            public long getBytesReceived() {
                return bytesReceived;
            }

            public void updateBytesReceived() {
                bytesReceived = connection.getReceivedBytesNumber();
                // Refreshing the timestamp whenever a counter moves restarts the inactivity window
                // from this check.
                updateTimestamp = System.currentTimeMillis();
            }

            public long getBytesSent() {
                return bytesSent;
            }

            public void updateBytesSent() {
                bytesSent = connection.getSentBytesNumber();
                updateTimestamp = System.currentTimeMillis();
            }
        }
    }
}
