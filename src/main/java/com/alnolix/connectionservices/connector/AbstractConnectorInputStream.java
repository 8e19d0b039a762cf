package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.util.SerializableInputStream;
import com.alnolix.connectionservices.util.SerializableInputStreamImpl;
import com.alnolix.connectionservices.util.SerializableOutputStream;
import com.alnolix.connectionservices.util.SerializableStreamException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * This abstract class is superclass for all classes representing an input stream of connector.
 * In addition to basic features, this stream provides the possibility of echoing back for all data
 * read from an associate InputStream. The associated stream to which data is sent back is set by
 * setOutputStream() method or in a constructor. This stream performs operation of putting
 * read bytes count and optional echoing back before anyone reading one.
 * 
 */
public abstract class AbstractConnectorInputStream extends SerializableInputStream implements ConnectorInputStream {

	/**
	 * The default value of receive timeout. It is used to check if timeout is specified or not.
	 */
	public static final int DEFAULT_RECEIVETIMEOUT = -1;

	/**
	 * Constructs an input stream and sets a receive timeout. The underlying OutputStream for
	 * echoing back is not set and must be set by setOutputStream().
	 * 
	 * @param input
	 * valid InputStream
	 * @param receiveTimeout
	 * value of a receive timeout
	 * @throws SerializableStreamException
	 * if input does not support of serialization
	 */
	protected AbstractConnectorInputStream(SerializableInputStream input, int receiveTimeout)
		throws SerializableStreamException {
		super(input);
		// Any negative timeout collapses to DEFAULT_RECEIVETIMEOUT, so -5 and -1 are stored alike
		// and later mean "not specified" to resetReceiveTimeout().
		this.receiveTimeout = receiveTimeout >= 0 ? receiveTimeout : DEFAULT_RECEIVETIMEOUT;
	}

	/**
	 * Constructs an input stream without timeout. The underlying OutputStream for
	 * echoing back is not set and must be set by calling setOutputStream().
	 * 
	 * @param input
	 * valid InputStream
	 * @throws SerializableStreamException
	 * if input does not support of serialization
	 */
	protected AbstractConnectorInputStream(SerializableInputStream input)
		throws SerializableStreamException {
		this(input, DEFAULT_RECEIVETIMEOUT);
	}

	/**
	 * Reads the next byte of data from the input stream, echoing back it into the associated
	 * OutputStream. The value byte is returned as an int in the range 0 to 255.
	 * If no byte is available because the end of the stream has been reached, 
	 * the value -1 is returned. 
	 * This method blocks until input data is available, the end of the stream is detected, 
	 * or an exception is thrown.
	 * If the associated InputStream provides non-zero timeout, this method blocks until this
	 * timeout expired. The associated outputStream is flushed before blocking.
	 * 
	 * @return the next byte of data, or -1 if the end of the stream is reached.
	 * @throws IOException
	 * if an I/O error occurs.	 
	 * @throws InterruptedIOException
	 * if a timeout is reached.
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException {
		// The echo stream is flushed before the read may block, but only when it is itself
		// serializable or the wrapped input is not serialized; a null out skips the flush.
		if (out instanceof SerializableOutputStream || (out != null && !getStreamImpl().isSerialized())) {
			out.flush();
		}
		// bytesTransmitted counts only bytes actually returned; end of stream (-1) leaves it
		// unchanged.
		int b = super.read();
		if (b != -1) {
			bytesTransmitted++;
		}
		return b;
	}

	/**
	 * Reads data from the input stream into an array of bytes, echoing back it into
	 * the associated OutputStream. An attempt is made to read as many as buffer.length 
	 * bytes, but a smaller number may be read, possibly zero. 
	 * The number of bytes actually read is returned as an integer. 
	 * This method blocks until input data is available, end of file is detected, 
	 * or an exception is thrown.
	 * The associated outputStream is flushed before blocking.
	 * If the first byte cannot be read for any reason other than the end of the file, 
	 * then an IOException is thrown. In particular, an IOException is thrown if the input
	 * stream has been closed.
	 * 
	 * @param	b
	 *			the buffer into which the data is read.
	 * @return	the total number of bytes read into the buffer, or
	 *			<code>-1</code> if there is no more data because the end of
	 *			the stream has been reached.
	 * @exception  InterruptedIOException
	 *             if a timeout is reached
	 * @exception IOException
	 *             if an I/O error occurs.
	 * @see SerializableInputStream#read
	 * @see SerializableInputStream#close
	 */
	public int read(byte[] b) throws IOException {
		// Same flush rule as read(): echoed data must leave before this call can block.
		if (out instanceof SerializableOutputStream || (out != null && !getStreamImpl().isSerialized()))	{
			out.flush();
		}
		int read = super.read(b);
		// A zero-byte read adds nothing; only -1 is excluded from the count.
		if (read != -1) {
			bytesTransmitted = bytesTransmitted + read;
		}
		return read;
	}

	/** 
	 * Reads up to len bytes of data from the input stream into an array of bytes, echoing back it into
	 * the associated OutputStream. An attempt is made to read as many as len bytes, 
	 * but a smaller number may be read, possibly zero. The number of bytes actually read 
	 * is returned as an integer.
	 * This method blocks until input data is available, end of file is detected, 
	 * or an exception is thrown.
	 * The associated outputStream is flushed before blocking.
	 * If len is zero, then no bytes are read and 0 is returned; otherwise, there is an attempt to
	 * read at least one byte. If no byte is available because the stream is at end of file, the value
	 * -1 is returned; otherwise, at least one byte is read and stored into b.
	 * The first byte read is stored into element b[off], the next one in b[off+1],
	 * and so on. The number of bytes read is, at most, equal to len. Let k be
	 * the number of bytes actually read; these bytes will be stored in elements b[off]
	 * through b[off+k-1], leaving elements b[off+k] through b[off+len-1] unaffected.
	 *
	 * In every case, elements b[0] through b[off] and elements b[off+len] through b[b.length-1] are unaffected.
	 *
	 * @param     b     the buffer into which the data is read.
	 * @param     off   the start offset of the data.
	 * @param     len   the maximum number of bytes read.
	 * @return    the total number of bytes read into the buffer, or -1 if there is no more data 
	 * because the end of the stream has been reached.
	 * @exception  IOException  if an I/O error occurs.
	 * @exception  InterruptedIOException
	 *             if a timeout is reached.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		// Same flush rule as the other read methods, applied before delegating.
		if (out instanceof SerializableOutputStream || (out != null && !getStreamImpl().isSerialized()))	{
			out.flush();
		}
		int read = super.read(b, off, len);
		// For example, reading 7 bytes after 10 makes the count 17; -1 at end of stream is not
		// subtracted.
		if (read != -1) {
			bytesTransmitted = bytesTransmitted + read;
		}
		return read;
	}

	/**
	 * Returns the number of bytes that can be read (or skipped over) from the associated InputStream
	 * with one method invocation. The output stream for echoing back is flushed before getting
	 * availability. The method returns a value of available() getusing method from associated InputStream.
	 * @return an estimate of the number of bytes that can be read (or skipped over) from this input stream
	 * without blocking.
	 * @throws IOException
	 * if an I/O error occurs.
	 */
	public int available() throws IOException {
		// Flushing here as well keeps echoed bytes from lagging behind a caller that polls
		// available() before reading.
		if (out instanceof SerializableOutputStream || (out != null && !getStreamImpl().isSerialized()))	{
			out.flush();
		}
		return super.available();
	}

	/**
	 * Gets the value of the connection option SO_TIMEOUT for the InputStream.
	 *
	 * @exception IOException
	 *                if an I/O error occurs.
	 * @exception NullPointerException
	 *                if the underlying InputStream is not properly specified.
	 * @see java.net.Socket#getSoTimeout
	 * @see #setReceiveTimeout
	 */
	public int getReceiveTimeout() throws IOException {
		// A serialized stream reports its live inactivity timeout; otherwise the value kept from
		// construction is returned, which may be -1.
		SerializableInputStreamImpl stream = getStreamImpl();
		if (stream.isSerialized()) {
			return stream.getInactivityTimeout();
		} else {
			return receiveTimeout;
		}
	}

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
	public void resetReceiveTimeout() throws IOException {
		// Reset reapplies only the constructor value; a stream built without a timeout has nothing
		// to restore and fails.
		if (receiveTimeout != DEFAULT_RECEIVETIMEOUT) {
			setReceiveTimeout(receiveTimeout);
		} else {
			throw new IOException("Receive timeout is not specified for this stream object and cannot be reset");
		}
	}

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
	public void setReceiveTimeout(int timeout) throws IOException {
		// On a non-serialized stream the call is silently ignored and the stored receiveTimeout is
		// not changed either.
		SerializableInputStreamImpl stream = getStreamImpl();
		if (stream.isSerialized()) {
			stream.setInactivityTimeout(timeout);
		}
	}

	/**
	 * Sets the associated OutputStream object to which read bytes are echoed back.
	 * @param output
	 * an OutputStream object
	 */
	public void setOutputStream(OutputStream output) {
		// Replacing the echo target is refused once the underlying stream is closed; null is
		// accepted and turns echo flushing off.
		if (getStreamImpl().isClosed()) {
			throw new IllegalStateException("Stream is already closed");
		}
		this.out = output;
	}

	/**
	 * Returns the number of bytes read from the data source (an associated InputStream) into this stream
	 * since its creation.
	 * @return the number of bytes read from the data source (an associated InputStream) into this stream
	 * since its creation.
	 */
	public long getBytesTransmitted() {
		return this.bytesTransmitted;
	}

	/**
	 * 
	 * @return boolean value tells is unread method is supported or not
	 * @see SerializableInputStream#isUnreadSupported
	 */
	public boolean isUnreadSupported() {

		// Support depends entirely on the underlying stream implementation.
		return getStreamImpl().isUnreadSupported();
	}

	/**
	 * Unread the byte at the head of this stream 
	 * @param b
	 * integer byte value
	 * @throws IOException
	 * @see SerializableInputStream#unread
	 */
	public void unread(int b) throws IOException {
		SerializableInputStreamImpl stream = getStreamImpl();
		stream.unread(b);
		// Decremented only after a successful unread, so a failing unread leaves the count
		// untouched.
		--bytesTransmitted;
	}

	/**
	 * Unread the len of bytes at the head of this stream starting from off offset in b
	 * @param b
	 * @param off
	 * @param len
	 * @throws IOException
	 * @see SerializableInputStream#unread
	 */
	public void unread(byte[] b, int off, int len) throws IOException {
		SerializableInputStreamImpl stream = getStreamImpl();
		stream.unread(b, off, len);
		// The count drops by len, not by b.length, matching the bytes pushed back.
		bytesTransmitted -= len;
	}

	/**
	 * Unread bytes array b at the head of this stream
	 * @param b
	 * @throws IOException
	 * @see SerializableInputStream#unread
	 */
	public void unread(byte[] b) throws IOException {
		SerializableInputStreamImpl stream = getStreamImpl();
		stream.unread(b);
		// The whole array is pushed back, so the count drops by b.length.
		bytesTransmitted -= b.length;
	}

	/**
	 * Echo target; null until setOutputStream() is called.
	 */
	protected OutputStream out;

	protected final transient Logger logger = Logger.getLogger("CS.ConnectorInputStream");

	private int receiveTimeout;
	
	/**
	 * Net bytes handed to callers: reads add, unreads subtract.
	 */
	private long bytesTransmitted;


}
