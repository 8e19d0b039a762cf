package com.alnolix.connectionservices.protocol;

import com.alnolix.connectionservices.connector.ConnectorInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Communication protocol input stream.
 * 
 * Implements InputStream interface, which includes general methods of reading bytes from
 * input stream and supported methods mark, read and close. The input stream bounded to a protocol
 * instance
 *
 */
public class CommProtocolInputStream extends InputStream
	implements ConnectorInputStream, Serializable {

	protected AbstractCommProtocol protocol;
	protected OutputStream os;
	/**
	 * Counts only bytes read through this wrapper; skipped bytes are not counted.
	 */
	private long bytesTransmitted;
	private boolean closed = false;

	public CommProtocolInputStream(AbstractCommProtocol protocol) {
		this.protocol = protocol;
	}

	public AbstractCommProtocol getProtocol() {
		return protocol;
	}

	/**
	 * Package-private: used by bind and unbind, which also reopen the wrapper so it can be reused
	 * after a close.
	 */
	void setProtocol(AbstractCommProtocol protocol) {
		this.protocol = protocol;
		this.closed = false;
	}

	/**
	 * Read one byte
	 *
	 * @return Single byte or -1
	 * @throws IOException
	 */
	public int read() throws IOException {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		int b = protocol.read();
		// End of stream (-1) is not counted.
		if (b != -1) {
			bytesTransmitted += 1;
		}
		return b;
	}

	public int read(byte[] buf) throws IOException {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		// A read of zero bytes adds 0; only -1 is left out of the count.
		int bytes = protocol.read(buf, 0, buf.length);
		if (bytes != -1) {
			bytesTransmitted += bytes;
		}
		return bytes;
	}

	public int read(byte[] buf, int off, int len) throws IOException {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		int bytes = protocol.read(buf, off, len);
		if (bytes != -1) {
			bytesTransmitted += bytes;
		}
		return bytes;
	}

	/**
	 * Skip bytes
	 *
	 * @return Number of bytes skipped
	 * @throws IOException
	 */
	public long skip(long n) throws IOException {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		return protocol.skip(n);
	}

	/**
	 * Get available bytes
	 *
	 * @return Number of available bytes
	 * @throws IOException
	 */
	public int available() throws IOException {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		return protocol.available();
	}

	/**
	 * Mark the stream as closed
	 *
	 * @throws IOException
	 */
	public void close() throws IOException {
		// A second close throws instead of being ignored as most InputStreams do.
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		// Only marks this wrapper closed; the protocol and its raw streams stay open.
		closed = true;
	}

	/**
	 * Mark the current position
	 *
	 * @param readlimit Read limit
	 */
	public void mark(int readlimit) {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		protocol.mark(readlimit);
	}

	/**
	 * Reset to the marked position
	 *
	 * @throws IOException
	 */
	public void reset() throws IOException {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		protocol.reset();
	}

	/**
	 * Check whether mark is supported
	 *
	 * @return True if mark is supported
	 */
	public boolean markSupported() {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		return protocol.markSupported();
	}
	
	//-----------------------------------------------------------------------
	// ConnectorInputStream interface - timeout controls
	//-----------------------------------------------------------------------

    /**
     * Get timeout
     * 
     * @return Read timeout
     * @throws IOException Errors occurred
     */
    public int getReceiveTimeout() throws IOException {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
        return protocol.getReceiveTimeout();
    }
    
    /**
     * Reset timeout
     * 
     * @throws IOException Errors occurred
     */
    public void resetReceiveTimeout() throws IOException {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
        protocol.resetReceiveTimeout();
    }
    
    /**
     * Set timeout
     * 
     * @param receiveTimeout Read timeout
     * @throws IOException Errors occurred
     */
    public void setReceiveTimeout(int receiveTimeout) throws IOException {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
        // Passes through the protocol to its raw input; it has no effect if that input has no
        // timeout support.
        protocol.setReceiveTimeout(receiveTimeout);
    }

	/**
	 * Set output stream
	 *
	 * @param out
	 */
	public void setOutputStream(OutputStream out) {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		// Stored only; no method shown here reads it.
		os = out;
	}

	/**
	 * Get bytes transmitted
	 *
	 * @return Amount of bytes
	 */
	public long getBytesTransmitted() {
		// The count survives setProtocol, so it totals bytes across binds.
		return bytesTransmitted;
	}

    public void unread(int b) throws IOException 
    {
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		protocol.unread(b);
    }

    public void unread(byte[] b, int off, int len) throws IOException 
	{
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		protocol.unread(b, off, len);
	}

    public void unread(byte[] b) throws IOException 
	{
		if (closed) {
			throw new IllegalStateException("Input stream is already closed");
		}
		protocol.unread(b);
	}

}
