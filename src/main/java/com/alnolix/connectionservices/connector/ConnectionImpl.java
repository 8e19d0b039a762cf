package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.protocol.CommProtocol;
import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.ConnectionInputStream;
import com.alnolix.de.jcomm.ConnectionOutputStream;
import com.alnolix.de.jcomm.StatisticalConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Default implementation of {@link Connection}.
 * 
 */
public class ConnectionImpl implements Connection {

	// Table of all successful connections
	protected static Hashtable<Long,ConnectionImpl> connectionPool = new Hashtable<Long,ConnectionImpl>();
	// Next id value.
	private static long nextId = 0;

	protected static final String PROPERTY_DESCRIPTION = "Description";

	public static final int PROTOCOL_SERVER_MODE = 1;
	public static final int PROTOCOL_CLIENT_MODE = 2;

	/**
	 * Constructs and initializes a ConnectionImpl object using an instance of Connector
	 * yet initiated and set of properties. Then Connecton is registered by table of all
	 * initiated Connections in connectionPool.
	 * @param connector
	 * connector which the Connection belongs to
	 * @param jCommConnection
	 * JCommConnection that hold all communication 
	 * @param properties
	 * a set of properties to register with Connection
	 * @throws CommException
	 * in case of problems occured when initiated communication
	 */
	public ConnectionImpl(AbstractConnector connector, com.alnolix.de.jcomm.Connection jCommConnection, Properties properties)
		throws CommException {
		// The connector is stored before establish() so it is set even if later steps throw.
		connector_ = connector;
		// connection is wrapped by statistical connection and established
		jcommConnection_ = new StatisticalConnection(jCommConnection);
		// establish() may throw CommException; the object is then never put in connectionPool.
		jcommConnection_.establish();
		in_ = new ConnectionInputStream(jcommConnection_);
		out_ = new ConnectionOutputStream(jcommConnection_);
		// Null properties become an empty set, so getProperties() never returns null.
		properties_ = (properties != null ? properties : new Properties());
		timestamp_ = System.currentTimeMillis();

		// Id assignment is locked on the class so concurrent constructors never share an id; ids
		// start at 0.
		synchronized (ConnectionImpl.class) {
			id_ = nextId++;
		}
		// Registration happens last, so only fully established connections appear in the pool.
		connectionPool.put(id_, this);
	}

	/**
	 * Returns unq=ique id of this Connection object
	 * @return unique id of this Connection object
	 * @see Connection#getId
	 */
	public long getId() {
		return id_;
	}

	/**
	 * Returns system-based time in milliseconds at the moment when this Connection object was created.
	 * @return system-based time in milliseconds at the moment when this Connection object was created
	 * @see Connection#getTimestamp
	 */
	public long getTimestamp() {
		return timestamp_;
	}

	/**
	 * Gets the Connector object that is associated with this Connection.
	 * @return an Connector object that is associated with this Connection
	 * @see Connection#getConnector
	 */
	public Connector getConnector() {
		return connector_;
	}

	/**
	 * Returns an input stream to read data from this connection. If a protocol is opened,
	 * protocol.getInputStream() is returned. Otherwise, connection's InputStream is returned.
	 * @return an input stream associated with this Connection
	 * @see Connection#getInputStream
	 */
	public InputStream getInputStream() {
		// While a protocol is open callers get its stream, not the raw connection stream.
		if (protocolOpened_) {
			return protocol_.getInputStream();
		} else {
			return in_;
		}
	}

    /**
     * Returns an output stream for this connection. If there is protocol is opened,
     * protocol.getOutputStream() returns. Otherwise, connection's OutputStream is returned.
	 * @return an output stream associated with this Connection
	 * @see Connection#getOutputStream
     */
	public OutputStream getOutputStream() {
		if (protocolOpened_) {
			return protocol_.getOutputStream();
		} else {
			return out_;
		}
	}

	/**
	 * Gets the native JCommConnection that is associated with this Connection.
	 * @return the native JCommConnection that is associated with this Connection
	 * @see Connection#getJCommConnection
	 */
    public com.alnolix.de.jcomm.Connection getJCommConnection() {
		return jcommConnection_;
	}

	/**
	 * Gets number of bytes that have been received by this Connection object
	 * since its creation
	 * @return number of bytes that have been received by this Connection object
	 * since its creation
	 * @see Connection#getReceivedBytesNumber
	 */
	public long getReceivedBytesNumber() {
		// Counts come from the StatisticalConnection wrapper, so they cover all traffic, protocol
		// framing included.
		logger_.finest("Bytes received on jcomm connection: " + jcommConnection_.getBytesRead());
		return jcommConnection_.getBytesRead();
	}

	/**
	 * Gets number of bytes that have been sent by this Connection object.
	 * @return number of bytes that have been sent by this Connection object
	 * @see Connection#getSentBytesNumber
	 */
	public long getSentBytesNumber() {
		logger_.finest("Bytes sent to jcomm connection: " + jcommConnection_.getBytesWritten());
		return jcommConnection_.getBytesWritten();
	}

	/**
	 * Gets set of properties associated with this Connection object.
	 * @return set of properties associated with this Connection object
	 * @see Connection#getProperties
	 */
	public Properties getProperties() {
		return properties_;
	}

	/**
	 * Returns initiated call request or null
	 */
	public CallRequest getCallRequest() {
		return callRequest_;
	}

	/**
	 * Sets the initiated call request
	 * @param callRequest
	 * the initiated call request
	 */
	public void setCallRequest(CallRequest callRequest) {
		callRequest_ = callRequest;
	}

	/**
	 * Opens communication protocol
	 * @param protocol
	 * a communication protocol to open
	 * @throws IOException
	 * if IO errors occured
	 */
	void openCommProtocol(CommProtocol protocol, int mode, boolean flush) throws IOException {
		// A second open while one is active is ignored; the first protocol stays in use.
		if (!protocolOpened_) {
			protocol_ = protocol;
			try {
				// An unknown mode starts nothing but still marks the protocol as opened.
				switch (mode) {
					case PROTOCOL_SERVER_MODE:
						protocol.startServer();
						break;
					case PROTOCOL_CLIENT_MODE:
						protocol.startClient(flush);
						break;
				}
				protocolOpened_ = true;
			} catch (NullPointerException npe) {
				// A null protocol surfaces as an NPE here and is turned into an IOException;
				// protocol_ is left set to null.
				throw new IOException(npe + ": Communication protocol cannot be opened by connection: " + toString());
			} catch (IOException ioe) {
				// reset protocol if it was not opened by some reason
				protocol_ = null;
				// and rethrow exception
				throw ioe;
			}
		}
	}

	/**
	 * Opens communication protocol in a client mode
	 * @param protocol
	 * a communication protocol to open
	 * @param flush
	 * flag passed to the protocol when starting the client
	 * @throws IOException
	 * if IO errors occured
	 */
	void openCommProtocol(CommProtocol protocol, boolean flush) throws IOException {
		openCommProtocol(protocol, PROTOCOL_CLIENT_MODE, flush);
	}

	/**
	 * Opens communication protocol in a server mode
	 * @param protocol
	 * a communication protocol to open
	 * @throws IOException
	 * if IO errors occured
	 */
	protected void openCommProtocol(CommProtocol protocol) throws IOException {
		openCommProtocol(protocol, PROTOCOL_SERVER_MODE, true);
	}

	/**
	 * Closes communication protocol
	 * @throws IOException
	 * if IO Errors occured
	 */
	protected void closeCommProtocol() throws IOException {
		if (protocolOpened_) {
			try {
				// protocol_ and the flag are cleared only after close() succeeds; if it throws,
				// the protocol stays marked open.
				protocol_.close();
				protocol_ = null;
				protocolOpened_ = false;
			} catch (NullPointerException npe) {
				throw new IOException("Communication protocol is not specified and cannot be closed");
			}
		}
	}

	/**
	 * Disconnects this connection and free all associated resources. All input and output streams will be closed also.
	 */
	public void close() throws IOException {
		// free resources
		try {
			closeCommProtocol();
		} finally {
			try {
				// Pending input is discarded and output flushed before closing, so buffered data is
				// not lost on the way out. The streams are closed even when that fails.
				try {
					in_.skip(in_.available());
					out_.flush();
				} finally {
					in_.close();
					out_.close();
					in_ = null;
					out_ = null;
				}
			} catch (NullPointerException npe) {
			} finally {
				// Pool removal runs even when stream closing was skipped or failed.
				connectionPool.remove(new Long(id_));
			}
		}
	}

	/**
	 * Returns true if specified object is also a <code>Connection</code> object
	 * with the same id and false otherwise.
	 *
	 * @return true if specified object is also a <code>Connection</code> object
	 * with the same id and false otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj != null && (obj instanceof ConnectionImpl)) {
			ConnectionImpl connection = (ConnectionImpl) obj;
			// Equality rests on id alone; hashCode is inherited, not derived from id.
			return (id_ == connection.getId());
		} else {
			return false;
		}
	}

	/**
	 * Perform clean up operations before object is garbage-collected
	 */
	protected void finalize() throws Throwable {
		// Pool removal here is a fallback for connections never closed.
		connectionPool.remove(new Long(id_));
		super.finalize();
	}

	/**
	 * Returns string representation of Connection object
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append('{');
		buf.append("id=" + id_);
		buf.append('}');
		return buf.toString();
	}

	protected long id_;
	private long timestamp_;

	protected AbstractConnector connector_;
	protected CallRequest callRequest_;

	protected StatisticalConnection jcommConnection_;

	protected InputStream in_;
	protected OutputStream out_;

	protected Properties properties_;

	private boolean protocolOpened_ = false;
	protected CommProtocol protocol_;

	static protected Logger logger_ = Logger.getLogger(ConnectionImpl.class.getName());

}
