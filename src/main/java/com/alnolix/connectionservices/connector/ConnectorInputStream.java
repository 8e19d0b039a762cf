package com.alnolix.connectionservices.connector;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is superclass for all classes representing an input stream of connector.
 * In addition to basic features, this stream provides the possibility of echoing back for all data
 * read from an associate InputStream. The associated stream to which data is sent back is set by
 * setOutputStream() method or in a constructor. This stream performs operation of putting
 * read bytes count and optional echoing back before anyone reading one.
 * 
 */
public interface ConnectorInputStream {

	/**
	 * Gets the value of the connection option SO_TIMEOUT for the InputStream.
	 *
	 * @exception IOException
	 *                if an I/O error occurs.
	 * @exception NullPointerException
	 *                if the underlying InputStream is not properly specified.
	 * @see java.net.Socket#getSoTimeout
	 * @see ConnectorInputStream#setReceiveTimeout
	 */
	public int getReceiveTimeout() throws IOException;

	/**
	 * Resets a value of the connection option SO_TIMEOUT for the InputStream
	 * by set the value that was set before by calling setReceiveTimeout().
	 *
	 * @exception IOException
	 *                if an I/O error occurs.
	 * @exception NullPointerException
	 *                if the underlying InputStream is not properly specified.
	 * @see #setReceiveTimeout
	 */
	public void resetReceiveTimeout() throws IOException;

	/**
	 * Enables/disables the specified inactivity timeout on the InputStream.
	 * With this option set to a non-zero timeout,
	 * a read() call on the InputStream will block for only this amount
	 * of time (0 means just opposite) before throwing
	 * <code>InterruptedIOException</code>. If the timeout expires, an
	 * <code>InterruptedIOException</code> is raised, 
	 * though the Socket is still valid. The option <b>must</b> be
	 * enabled prior to entering the blocking operation to have effect.
     * 
	 * @param timeout
	 * the specified timeout, in milliseconds.
	 * @exception IOException
	 * if an I/O error occurs.
	 * @exception NullPointerException
	 * if the underlying InputStream is not properly specified.
	 * @see java.net.Socket#setSoTimeout
	 * @see #getReceiveTimeout
	 */
	public void setReceiveTimeout(int timeout) throws IOException;

	/**
	 * Sets the associated OutputStream object to which read bytes are echoed back.
	 * @param output
	 * an OutputStream object
	 */
	public void setOutputStream(OutputStream output);

	/**
	 * Returns the number of bytes read from the data source (an associated InputStream) into this stream
	 * since its creation.
	 * @return the number of bytes read from the data source (an associated InputStream) into this stream
	 * since its creation.
	 */
	public long getBytesTransmitted();

	/**
	 * Unread the byte at the head of this stream 
	 * @param b
	 * integer byte value
	 * @throws IOException
	 * @see SerializableInputStream#unread
	 */
	public void unread(int b) throws IOException;

	/**
	 * Unread the len of bytes at the head of this stream starting from off offset in b
	 * @param b
	 * @param off
	 * @param len
	 * @throws IOException
	 * @see SerializableInputStream#unread
	 */
	public void unread(byte[] b, int off, int len) throws IOException;

	/**
	 * Unread bytes array b at the head of this stream
	 * @param b
	 * @throws IOException
	 * @see SerializableInputStream#unread
	 */
	public void unread(byte[] b) throws IOException;
}
