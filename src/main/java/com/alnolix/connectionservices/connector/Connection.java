package com.alnolix.connectionservices.connector;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Connection represents set of data that are associate with connection of some connector object.
 * 
 */
public interface Connection {

	/**
	 * Returns unq=ique id of this Connection object
	 * @return unique id of this Connection object
	 */
	public long getId();

	/**
	 * Returns system-based time in milliseconds at the moment when this Connection object was created.
	 * @return system-based time in milliseconds at the moment when this Connection object was created
	 */
	public long getTimestamp();

	/**
	 * Gets the Connector object that is associated with this Connection.
	 * @return an Connector object that is associated with this Connection
	 */
	public Connector getConnector();

	/**
	 * Returns initiated call request
	 * @return initiated call request
	 */
	CallRequest getCallRequest();

	/**
	 * Sets the initiated call request
	 * @param callRequest
	 * the initiated call request
	 */
	void setCallRequest(CallRequest callRequest);

	/**
	 * Returns an input stream to read data from this connection. All data that were
	 * received to getInputStream() method called moment are cached and can be read from
	 * this stream.
	 * @return an input stream associated with this Connection
	 */
	InputStream getInputStream();

    /**
     * Returns an output stream for this connection.
	 * @return an output stream associated with this Connection
     */
	OutputStream getOutputStream();

	/**
	 * Gets the native JCommConnection that is associated with this Connection.
	 * @return the native JCommConnection that is associated with this Connection
	 */
    com.alnolix.de.jcomm.Connection getJCommConnection();

    /**
     * Gets number of bytes that have been received by this Connection object
     * since its creation.
     * @return number of bytes that have been received by this Connection object
     * since its creation
     */
    long getReceivedBytesNumber();

    /**
     * Gets number of bytes that have been sent by this Connection object.
     * @return number of bytes that have been sent by this Connection object
     */
    long getSentBytesNumber();

    /**
     * Gets set of properties associated with this Connection object.
     * @return set of properties associated with this Connection object
     */
    Properties getProperties();

}
