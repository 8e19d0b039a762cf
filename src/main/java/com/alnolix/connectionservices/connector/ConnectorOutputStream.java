package com.alnolix.connectionservices.connector;

import java.io.IOException;

/**
 * This class is superclass for all classes representing an output stream of connector.
 * In addition to basic features, this class provides the required size for buffer
 * and timeout for write operations.
 * 
 */
public interface ConnectorOutputStream {

	/**
	 * Sets the required size for this stream.
	 * By default, stream buffers total size of data that have been sent to stream for processing and close actually
	 * it only when total count of data became equal or greater than size specified.
	 * @param size
	 * required size of buffer
	 * @see SerializableOutputStream#setBufferSize
	 */
	public void setBufferSize(int size) throws IOException;

	/**
	 * Returns the number of bytes written to data sink (an associated OutputStream)
	 * from this stream since its creation
	 * @return the number of bytes written to the data sink from this stream since its creation
	 */
	public long getBytesTransmitted();

	/**
	 * Sets the specified transmit timeout on the OutputStream.
	 * With this option set to a non-zero timeout,
	 * a write() call to the OutputStream will block for only this amount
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
	 * if the underlying OutputStream is not properly specified.
	 * @see SerializableOutputStream#setTransmitTimeout
	 */
	public void setTransmitTimeout(int timeout) throws IOException;

}
