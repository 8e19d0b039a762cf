package com.alnolix.connectionservices.connector.socketconnector;

import com.alnolix.connectionservices.connector.AbstractConnectorOutputStream;
import com.alnolix.connectionservices.util.SerializableOutputStream;
import com.alnolix.connectionservices.util.SerializableOutputStreamImpl;

import java.io.IOException;
import java.net.Socket;

/**
 * An output stream provided by Socket Connector Service.
 * 
 * SocketOutputStream allows to transmit serialized data via network with
 * possibility to set buffer size. For a non-serialized stream the socket send
 * buffer size is changed, otherwise the stream buffer size. Transmit timeout
 * is not supported.
 */
public class SocketOutputStream extends AbstractConnectorOutputStream {

	/**
	 * Transient: a deserialized stream has a null socket, and setBufferSize on a non-serialized
	 * stream would then fail.
	 */
	private transient Socket socket;

	/**
	 * Constructs a new SocketOutputStream instance
	 * 
	 * @param socket
	 *            Socket instance associated with output stream, used to change
	 *            server socket parameters. Must be created and binded before
	 * @param out
	 *            An underlying output stream
	 * @throws IOException
	 *             Failed to create instance
	 */
	protected SocketOutputStream(Socket socket, SerializableOutputStream out) throws IOException {
		super(out);
		this.socket = socket;
	}

	public void setBufferSize(int size) throws IOException {
		// Fails before any socket or buffer change when the wrapped stream is closed; the message
		// says input although this is the output side.
		if (getStreamImpl().isClosed()) {
			throw new IllegalStateException("Input stream is already closed");
		}

		SerializableOutputStreamImpl streamImpl = getStreamImpl();

		// A non-serialized stream has no buffer of its own, so the size goes to the socket send
		// buffer; a serialized stream resizes its own buffer.
		if (!streamImpl.isSerialized()) {
			try {
				this.socket.setSendBufferSize(size);
			} catch (Exception e) {
				// Any socket failure, including a runtime exception for a size of zero or less,
				// reaches the caller as IOException carrying only the original message.
				throw new IOException(e.getMessage());
			}
		} else {
			super.setBufferSize(size);
		}
	}

	public void setTransmitTimeout(int timeout) throws IOException {
		// Always throws, so callers must not rely on a transmit timeout for socket output.
		throw new IOException("Transmit timeout is not supported by original output stream");
	}

}
