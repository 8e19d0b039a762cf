package com.alnolix.connectionservices.protocol;

import com.alnolix.connectionservices.connector.ConnectorInputStream;
import com.alnolix.connectionservices.connector.ConnectorOutputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This is the basic class for communication protocols used in communication service. It contains
 * two stream: IN stream and OUT stream, linked each other via the protocol implementation, and
 * a number of support functions to control the protocol configuration, to control its
 * life cycle and access input and output streams.<p>
 * <h3>Protocol Creation<h3><p>
 * The AbstractCommProtocol class should be sub-classed in order to define a protocol 
 * implementation. Any implemented protocol class should provide public no-arguments
 * constructor in order to enable dynamic instantiation.<p>
 * <h3>Protocol Negotiation<h3><p>
 * Communication protocols have different modes of operations: client and server. Usually
 * in communication data integration scenario one of application is a server and one is a client.
 * The server protocol is not supposed to participate in negotiation, however the client protocol
 * can be in participate in negotiation - it can be a client of one protocol and a 
 * server of the other one.<p>
 *
 */
public abstract class AbstractCommProtocol implements CommProtocol, CommProtocolOptions, Cloneable, Serializable {

	/*
	 * Protocol type
	 */
	protected String type = getClass().getName();
	
	/*
	 * Protocol name
	 */
	protected String name;
	
	/*
	 * Protocol description 
	 */
	protected String description;
	
	/*
	 * Protocol mode: server or client
	 */
	protected String mode = SERVER_MODE;
	
	/*
	 * Protocol configuration file name
	 */
	protected String config;
	
	/*
	 * Protocol input stream, implements InputStream interface.
	 * The transport's implementation.
	 */
	protected InputStream is_in;

	/*
	 * Protocol input stream, CommProtocolInputStream instance. The CommProtocolInputStream
	 * honors the protocol properties like timeout, etc.
	 */
	protected InputStream is_out;

	/*
	 * Protocol output stream, implements OutputStream interface.
	 * The transport's implementation.
	 */
	protected OutputStream os_out;
	
	/*
	 * Protocol output stream, CommProtocolOutputStream instance, which
	 *  honors the protocol properties.
	 */
	protected OutputStream os_in;
	
	/*
	 * Protocol properties list
	 */
	protected Properties properties = new Properties();
	
	/*
	 * Negotiation client flag
	 */
	protected boolean negotiate = DEFAULT_NEGOTIATE;
	
	/*
	 * Initialization flag
	 */
	protected boolean initialized = false;
	
	/*
	 * Started flag
	 */
	protected boolean started = false;

	/*
	 * A protocol bound to this protocol
	 */
	protected AbstractCommProtocol boundCommProtocol = null;
	
	/*
	 * A logger
	 */
	static protected final Logger logger = Logger.getLogger("CS.CommProtocol");

	/**
	 * Returns protocol type
	 * @return Protocol type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Returns protocol name
	 * @return Protocol name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set protocol name
	 * @param name New name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns protocol description
	 * @return Protocol description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set protocol description
	 * @param description New description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns protocol mode of operation: client or server
	 * @return Protocol mode
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * Set protocol mode of operation: client or server
	 * @param mode New mode
	 */
	public void setMode(String mode) {
		if (mode == null ||
			!(mode.equals(SERVER_MODE) || mode.equals(CLIENT_MODE))) {
			throw new IllegalArgumentException("Attempt to set invalid protocol mode: " + mode +
											   ". Acceptable values are: " + SERVER_MODE + " and " + CLIENT_MODE);
		}
		this.mode = mode;
	}

	/**
	 * Returns protocol configuration file name
	 * @return Configuration file name
	 */
	public String getConfig() {
		return config;
	}

	/**
	 * Set protocol configuration file name
	 * @param config New configuration file name
	 */
	public void setConfig(String config) {
		this.config = config;
	}

	/**
	 * Returns a new, empty properties list
	 */
	public Properties getProperties() {
		// Returns a new empty Properties on every call, not the loaded properties field, so
		// changes to the result have no effect.
		return new Properties();
	}

	/**
	 * Does nothing; the properties passed in are dropped.
	 */
	public void setProperties(Properties properties) {
	}

	/**
	 * Returns the protocol input stream
	 * @return Input stream
	 */
	public InputStream getInputStream()
	{
		// is_out is the wrapper handed to callers; after bindTo it is the wrapper taken over from
		// the bound protocol.
		return is_out;
	}
	
	public OutputStream getOutputStream()
	{
		return os_in;
	}
	
	/**
	 * Initialize protocol
	 * @param is Original transport input stream
	 * @param os Original transport output stream
	 * @throws IOException Errors occurred
	 */
	public void initialize(InputStream is, OutputStream os) throws IOException
	{
		// Repeat calls are ignored, so the first streams passed in stay in use until close or
		// unbind clears the flag.
		if (initialized) return;
		
		// Saving IN and OUTS
		is_in = is;
		os_out = os;
		
 		// Creating OUT streams
		is_out = new CommProtocolInputStream(this);
 		// Both wrappers point back to this protocol, so reads and writes on them go through this
 		// instance's read and write methods.
 		os_in = new CommProtocolOutputStream(this);
		
 		// initialize protocol instance
 		if (config != null) {
 			// load configuration properties
 			loadConfiguration(config);
 		}

  		// protocol is initialized
 		initialized = true;

		String displayName = name;
		if ((name == null) || (name.length() == 0))
			displayName = type;

 		logger.info("Communication protocol \"" + displayName + "\" is initialized");
	}
	
	/**
	 * Bind this protocol to another one. The bind/unbind semantic complies with Java FILO semantical rules.
	 * @param boundCommProtocol Bound communication protocol
	 */
	public void bindTo(CommProtocol boundCommProtocol)
	{
		// The cast means only AbstractCommProtocol subclasses can be bound; any other CommProtocol
		// throws ClassCastException.
		this.boundCommProtocol = (AbstractCommProtocol) boundCommProtocol;
		
		// swap inputs
		InputStream is = is_out;
		OutputStream os = os_in;
		// This protocol takes over the bound protocol's outer wrappers and repoints them to
		// itself, so callers holding those wrappers now go through this layer first.
		is_out = this.boundCommProtocol.is_out;
		((CommProtocolInputStream) is_out).setProtocol(this);
		os_in = this.boundCommProtocol.os_in;
		((CommProtocolOutputStream) os_in).setProtocol(this);
		// This protocol's own wrappers move to the bound protocol, and they also become this
		// protocol's raw streams, so data passes this layer, then the bound one, then the
		// transport.
		this.boundCommProtocol.is_out = is;
		is_in = is;
		((CommProtocolInputStream) this.boundCommProtocol.is_out).setProtocol(this.boundCommProtocol);
		this.boundCommProtocol.os_in = os;
		os_out = os;
		((CommProtocolOutputStream) this.boundCommProtocol.os_in).setProtocol(this.boundCommProtocol);
		
		// bound logging
		logger.finest("Communication protocol '" + name + "' is bound to protocol '" + boundCommProtocol.getName() + "'");
	}

	/**
	 * Unbind this protocol from another one and close it. The bind/unbind semantic complies with Java FILO semantical rules.
	 * @return unbound Bound communication protocol
	 */
	public CommProtocol unbind() throws IOException
	{
		// Does nothing and returns null when nothing is bound.
		if (boundCommProtocol != null)
		{
			// remember unbound protocol
			CommProtocol unboundProtocol = boundCommProtocol;
			
			// close is_in and os_out which belong to this instance
            if (is_in != null)
            {
                // Closes only this layer's streams, which after bindTo are the bound protocol's
                // wrappers; the transport streams are left open.
                is_in.close();
                is_in = null;
            }
            if ( os_out != null)
            {
                os_out.flush();
                os_out.close();
                os_out = null;
            }

            // invert is_out/os_in output bindings
			boundCommProtocol.is_out = is_out;
			((CommProtocolInputStream) boundCommProtocol.is_out).setProtocol(boundCommProtocol);
			boundCommProtocol.os_in = os_in;
			((CommProtocolOutputStream) boundCommProtocol.os_in).setProtocol(boundCommProtocol);
			
			is_out = null;
			os_in = null;
			boundCommProtocol = null;

			// Both flags are cleared so this instance can be initialized again.
			started = false;
			initialized = false;
			
			// unbind logging
			logger.finest("Communication protocol '" + name + "' is unbound from protocol '" + unboundProtocol.getName() + "'");
			return unboundProtocol;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Start server side of protocol
	 */
	public void startServer() throws IOException
	{
		// Ignored before initialize and once already started.
		if (!initialized || started) return;
		
		// start dependent server
		if (boundCommProtocol != null) {
			// The bound, inner protocol is started first, so this layer only begins after the one
			// below it is running.
			boundCommProtocol.startServer();
		}
		
		// initialize server
		initServer();
		started = true;

		String displayName = name;
		if ((name == null) || (name.length() == 0))
			displayName = type;
		logger.info("Communication protocol \"" + displayName + "\" is started in server mode");
	}

	/**
	 * Load protocol configuration from file
	 * @param uri Configuration file name
	 */
	protected void loadConfiguration(String uri)
		throws IOException
	{
		// The properties are cleared before loading, so a failed load leaves them empty.
		if (properties == null) properties = new Properties();
		else properties.clear();
		
		try
		{
			try (FileInputStream fis = new FileInputStream(uri))
			{
				properties.load(fis);
			}
		}
		catch (IOException e)
		{
			String displayName = name;
			if ((name == null) || (name.length() == 0))
				displayName = type;
			
			String msg = "Protocol \"" + displayName + "\" cannot read its properties: " + e.getMessage();
			logger.config(msg);
			// Only the message is kept; the original exception and its stack trace are dropped.
			throw new IOException(msg);
		}
	}
	
	/**
	 * Initialize protocol server side functionality
	 * @throws IOException Errors occurred
	 */
	abstract protected void initServer()
		throws IOException;
	
	/**
	 * Start client side of protocol
	 */
	public void startClient(boolean negotiate) throws IOException
	{
		if (!initialized || started) return;
		
		// start dependent client
		if (boundCommProtocol != null) {
			// The inner protocol starts first and gets the same negotiate flag.
			boundCommProtocol.startClient(negotiate);
		}

		// initialize client
		initClient(negotiate);
		started = true;

		String displayName = name;
		if ((name == null) || (name.length() == 0))
			displayName = type;
		logger.info("Communication protocol \"" + displayName + "\" is started in client mode");
	}

	abstract protected void initClient(boolean negotiate)
		throws IOException;
	
	/****************************************************************************************************
	 * InputStream methods
	 * 
	 */
	public int read() throws IOException
	{
		// Read calls go to the raw input; before initialize is_in is null and these calls throw
		// NullPointerException.
		return is_in.read();
	}

	public int read(byte[] buf, int off, int len) throws IOException
	{
		return is_in.read(buf, off, len);
	}
	
	public long skip(long n) throws IOException
	{
		return is_in.skip(n);
	}
	
	public int available() throws IOException
	{
		return is_in.available();
	}

	public void mark(int readlimit)
	{
		is_in.mark(readlimit);
	}
	
	public void reset() throws IOException
	{
		is_in.reset();
	}
	
	public boolean markSupported()
	{
		return is_in.markSupported();
	}

	/**
	 * Get receive read timeout
	 * 
	 * @return timeout in milliseconds
	 */
	public int getReceiveTimeout() throws IOException
	{
		if (is_in instanceof ConnectorInputStream) {
			return ((ConnectorInputStream)is_in).getReceiveTimeout();
		} else {
			// Returns -1 when the raw input has no timeout support.
			return -1;
		}
	}
	
	/**
	 * Reset receive read timeout
	 */
	public void resetReceiveTimeout() throws IOException
	{
		// Quietly does nothing when the raw input has no timeout support; setReceiveTimeout and
		// the unread methods behave the same way.
		if (is_in instanceof ConnectorInputStream) {
			((ConnectorInputStream)is_in).resetReceiveTimeout();
		}
	}

	/**
	 * Set read timeout
	 * 
	 * @param receiveTimeout timeout in milliseconds
	 */
	public void setReceiveTimeout(int receiveTimeout) throws IOException
	{
		if (is_in instanceof ConnectorInputStream) {
			((ConnectorInputStream)is_in).setReceiveTimeout(receiveTimeout);
		}
	}

	/**
	 * Set buffer size if output buffering is enabled
	 * 
	 * @param size
	 */
	public void setBufferSize(int size) throws IOException
	{
		// Quietly does nothing when the raw output is not a ConnectorOutputStream.
		if (os_out instanceof ConnectorOutputStream) {
			((ConnectorOutputStream) os_out).setBufferSize(size);
		}
	}

	
	/****************************************************************************************************
	 * OutputStream methods
	 * 
	 */
	public void write(int b) throws IOException
	{
		os_out.write(b);
	}
	
	public void write(byte[] buf, int off, int len) throws IOException
	{
		os_out.write(buf, off, len);
	}
	
	public void flush() throws IOException
	{
		os_out.flush();
	}
	
	public void close() throws IOException
	{
       	// release protocol resources
       	releaseResources();

       	// decouple all initialized streams
		if (is_out != null)
		{
			// The wrappers throw IllegalStateException if already closed, so a second close
			// without reinitializing fails here.
			is_out.close();
		}
		if (os_in != null)
		{
			os_in.close();
		}
		
       	started = false;
       	initialized = false;

		String displayName = name;
		if ((name == null) || (name.length() == 0))
			displayName = getType();

		logger.info("Communication protocol \"" + displayName + "\" is closed");

       	// close dependent protocol
       	if (boundCommProtocol != null)
       	{
       		// The bound protocol is closed last, after this one, in line with the first-in,
       		// last-out order of bind and unbind.
       		boundCommProtocol.close();
       	}
	}

    public void unread(int b) throws IOException 
    {
		if (is_in instanceof ConnectorInputStream) {
			((ConnectorInputStream)is_in).unread(b);
		}
    }

    public void unread(byte[] b, int off, int len) throws IOException 
	{
		if (is_in instanceof ConnectorInputStream) {
			((ConnectorInputStream)is_in).unread(b, off, len);
		}
	}

    public void unread(byte[] b) throws IOException 
	{
		if (is_in instanceof ConnectorInputStream) {
			((ConnectorInputStream)is_in).unread(b);
		}
	}

	/**
	 * Release underlying protocol resources in protocol implementation class
	 */
	abstract protected void releaseResources();

    /**
     * Copies type, name, mode and config only; streams, properties and flags are new, so the copy
     * needs its own initialize call.
     */
    public Object clone()
    {
    	try
    	{
    		// Needs a public no-argument constructor; if there is none the exceptions are
    		// swallowed and null is returned.
    		AbstractCommProtocol t = (AbstractCommProtocol)getClass().newInstance();
    		t.type = type;
    		t.name = name;
    		t.mode = mode;
    		t.config = config;
    		return t;
    	}
		catch (InstantiationException e)
		{
		} 
		catch (IllegalAccessException e)
		{
		}
		return null;
    }
    
    /**
     * Compares name, mode and config only, not type, so protocols of different classes can be
     * equal; hashCode is not overridden to match.
     */
    public boolean equals(Object obj)
    {
    	if (obj == null || !(obj instanceof AbstractCommProtocol))
    		return false;

    	AbstractCommProtocol op = (AbstractCommProtocol) obj;

    	return ((name == null) ? op.name == null : name.equals(op.name)) &&
    		   ((mode == null) ? op.mode == null : mode.equals(op.mode)) &&
    		   ((config == null) ? op.config == null : config.equals(op.config));
    }

    public String toString()
    {
      	StringBuffer buf = new StringBuffer(
       		"type=" + type + ", " +
       		"name=" + ((name == null) ? "" : ("\"" + name + "\"")) + ", " +
       		"mode=" + mode + ", " +
       		"config=" + ((config == null) ? "" : ("\"" + config + "\"")));
    	
    	return buf.toString();
    }
}
