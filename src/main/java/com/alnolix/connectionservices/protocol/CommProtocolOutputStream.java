/*
 * Wraps an AbstractCommProtocol as an OutputStream: each write, flush and buffer-size call checks
 * a local closed flag, then delegates to the protocol currently set and counts the bytes passed
 * on. AbstractCommProtocol.bindTo and unbind move streams between protocols through setProtocol.
 * close only sets the flag and leaves the protocol untouched.
 */
package com.alnolix.connectionservices.protocol;

import com.alnolix.connectionservices.connector.ConnectorOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Communication protocol output stream.
 * 
 * Implements OutputStream interface, which includes general methods of writing bytes to
 * output stream and supported methods flush and close. The output stream bounded to a protocol
 * instance
 * <p>
 */
public class CommProtocolOutputStream extends OutputStream implements ConnectorOutputStream, Serializable {

	private long bytesTransmitted;
	private AbstractCommProtocol protocol;
	private boolean closed = false;

	public CommProtocolOutputStream(AbstractCommProtocol protocol) {
		this.protocol = protocol;
	}

	public AbstractCommProtocol getProtocol() {
		return protocol;
	}

	/**
	 * Package-private so that only the protocol classes rebind it; clearing closed lets a stream
	 * closed earlier be used again after rebinding.
	 */
	void setProtocol(AbstractCommProtocol protocol) {
		this.protocol = protocol;
		this.closed = false;
	}

	public void write(int b) throws IOException {
		if (closed) {
			throw new IllegalStateException("Output stream is already closed");
		}
		protocol.write(b);
		// Counted only after protocol.write returns, so a write that throws adds nothing.
		bytesTransmitted += 1;
	}

	public void write(byte[] buf) throws IOException {
		if (closed) {
			throw new IllegalStateException("Output stream is already closed");
		}
		protocol.write(buf, 0, buf.length);
		bytesTransmitted += buf.length;
	}

	public void write(byte[] buf, int off, int len) throws IOException {
		if (closed) {
			throw new IllegalStateException("Output stream is already closed");
		}
		protocol.write(buf, off, len);
		// Adds len as given, so write(buf, 2, 5) adds 5 whatever the array's size.
		bytesTransmitted += len;
	}

	public void flush() throws IOException {
		if (closed) {
			throw new IllegalStateException("Output stream is already closed");
		}
		protocol.flush();
	}

	public void close() throws IOException {
		// A second close throws rather than being ignored.
		if (closed) {
			throw new IllegalStateException("Output stream is already closed");
		}
		closed = true;
	}

	public void setBufferSize(int size) throws IOException {
		if (closed) {
			throw new IllegalStateException("Output stream is already closed");
		}
		protocol.setBufferSize(size);
	}

	/**
	 * Get bytes transmitted
	 * 
	 * @return Amount of bytes
	 */
	public long getBytesTransmitted() {
		return bytesTransmitted;
	}

	public void setTransmitTimeout(int timeout) throws IOException {
		// Throws even while the stream is open, unlike the other methods.
		throw new IOException("Transmit timeout is not supported by original output stream");
	}
}
