package com.alnolix.connectionservices.connector.socketconnector;

import com.alnolix.connectionservices.connector.AbstractConnectorInputStreamFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * An input stream factory for Socket Connector Service.
 * 
 * SocketInputStreamFactory allows to receive input stream from another
 * transport and use its communication settings for SocketInputStream. Also it
 * allows to set receive timeout for input stream.
 */
public class SocketInputStreamFactoryImpl extends AbstractConnectorInputStreamFactory
		implements SocketInputStreamFactory {

	/**
	 * Created lazily on first getInstance call and shared by every caller afterwards.
	 */
	private static SocketInputStreamFactoryImpl instance;

	private SocketInputStreamFactoryImpl() {
	}

	/**
	 * Get Singleton instance
	 * 
	 * @return Factory instance
	 */
	public static SocketInputStreamFactoryImpl getInstance() {
		// The null check is unsynchronized, so two threads calling at once for the first time can
		// each build their own instance.
		if (instance == null) {
			instance = new SocketInputStreamFactoryImpl();
		}
		return instance;
	}

	/**
	 * Create an input stream
	 * 
	 * @param socket
	 *            Socket to bind to input stream
	 * @param in
	 *            An underlying input stream
	 * @param receiveTimeout
	 *            The timeout to block on read operation in milliseconds
	 * @return Socket input stream instance
	 * @throws IOException
	 *             Creation failed
	 */
	public SocketInputStream createInputStream(Socket socket, InputStream in, int receiveTimeout) throws IOException {
		// The raw stream is wrapped by the inherited serializable factory before SocketInputStream
		// sees it; the socket itself is passed on so the timeout can be applied to it.
		return new SocketInputStream(socket, this.createSerializableInputStream(in), receiveTimeout);
	}

	/**
	 * Create an input stream
	 * 
	 * @param socket
	 *            Socket to bind to input stream
	 * @param receiveTimeout
	 *            The timeout to block on read operation in milliseconds
	 * @return Socket input stream instance
	 * @throws IOException
	 *             Creation failed
	 */
	public SocketInputStream createInputStream(Socket socket, int receiveTimeout) throws IOException {
		// Reads straight from the socket's own stream, so the socket must already be connected or
		// getInputStream throws.
		return this.createInputStream(socket, socket.getInputStream(), receiveTimeout);
	}
}
