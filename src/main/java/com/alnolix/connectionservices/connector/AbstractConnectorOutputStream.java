package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.util.SerializableOutputStream;
import com.alnolix.connectionservices.util.SerializableOutputStreamImpl;
import com.alnolix.connectionservices.util.SerializableStreamException;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * This abstract class is superclass for all classes representing an output stream of connector.
 * In addition to basic features, this class provides the required size for buffer
 * and timeout for write operations.
 * 
 */
public abstract class AbstractConnectorOutputStream extends SerializableOutputStream implements ConnectorOutputStream {

	/**
	 * Default size of buffer that is used for processing
	 */
	public static final int DEFAULT_BUFFERSIZE = -1;

	/**
	 * Constructs this instance using associated SerializableOutputStream object
	 * @param output
	 * native SerializableOutputStream
	 * @throws SerializableStreamException
	 * if output does not support of serialization
	 */
	public AbstractConnectorOutputStream(SerializableOutputStream output) throws SerializableStreamException {
		// The counters start at zero; bytes written before wrapping are not counted.
		super(output);
	}

	/**
	 * Sets the required size for this stream.
	 * By default, stream buffers total size of data that have been sent to stream for processing and close actually
	 * it only when total count of data became equal or greater than size specified.
	 * @param size
	 * required size of buffer
	 * @see SerializableOutputStream#setBufferSize
	 */
	public void setBufferSize(final int size) throws IOException {
		SerializableOutputStreamImpl stream = getStreamImpl();
		// Ignored on non-serialized streams.
		if (stream.isSerialized()) {
			stream.setBufferSize(size);
		}
	}

	/**
	 * Returns the number of bytes written to data sink (an associated OutputStream)
	 * from this stream since its creation
	 * @return the number of bytes written to the data sink from this stream since its creation
	 */
	public long getBytesTransmitted() {
		return this.bytesTransmitted;
	}

	/**
	 * Writes the specified byte to this stream (and data sink appropriately).
	 * The general contract for write is that one byte is written to the output stream.
	 * Hovewer this output stream does not actually write one byte at once by dafault
	 * to optimize speed of extra operation and writes it only if total count of data
	 * became equal or greater than size specified by setBufferSize() or specified by default.
	 * @param b
	 * integer representation of writted byte in the range 0 to 255.
	 * @throws IOException
	 * if an I/O error occurs.
	 * @see SerializableOutputStream#write
	 */
	public void write(int b) throws IOException {
		super.write(b);
		// Counted after the write returns, so a failing write is not counted.
		bytesTransmitted++;
	}

	/**
	 * Writes a complete bufer of data from b array to the data sink (an asociated OutputStream)
	 * @param b
	 * the data.
	 * @throws IOException
	 * if an I/O error occurs.
	 * @see SerializableOutputStream#write
	 */
	public void write(byte[] b) throws IOException {
		super.write(b);
		// Counts the whole array even though the data may still sit in a buffer.
		bytesTransmitted = bytesTransmitted + b.length;
	}

	/**
	 * Writes len bytes from the specified byte array starting at offset off
	 * to data sink (an associated OutputStream).
	 * @param b
	 * the data.
	 * @param off
	 * the start offset in the data.
	 * @param len
	 * the number of bytes to write.
	 * @throws IOException
	 * if an I/O error occurs. In particular,
     * an	<code>IOException</code> is thrown if the output
     * stream is closed.
	 * @see SerializableOutputStream#write
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		super.write(b, off, len);
		// Counts len, the requested amount, once super.write returns without error.
		bytesTransmitted = bytesTransmitted + len;
	}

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
	public abstract void setTransmitTimeout(final int timeout) throws IOException;

	protected final transient Logger logger = Logger.getLogger("CS.OutputStream");

	private long bytesTransmitted;
}
