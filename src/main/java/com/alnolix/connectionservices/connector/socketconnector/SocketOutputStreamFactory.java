package com.alnolix.connectionservices.connector.socketconnector;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An output stream factory interface for Socket Connector Service.
 * 
 * SocketOutputStreamFactory allows to receive output stream from another
 * transport and use its communication settings for SocketOutputStream. Also it
 * allows to set buffer size for output stream.
 */
public interface SocketOutputStreamFactory {

	/**
	 * Create an output stream
	 * 
	 * @param socket
	 *            Socket to bind to output stream
	 * @param out
	 *            An underlying output stream
	 * @return Socket output stream instance
	 * @throws IOException
	 *             Creation failed
	 */
	public SocketOutputStream createOutputStream(Socket socket, OutputStream out) throws IOException;

	/**
	 * Create an output stream
	 * 
	 * @param socket
	 *            Socket to bind to output stream
	 * @return Socket output stream instance
	 * @throws IOException
	 *             Creation failed
	 */
	public SocketOutputStream createOutputStream(Socket socket) throws IOException;

	/**
	 * Create an output stream
	 * 
	 * @param socket
	 *            Socket to bind to output stream
	 * @param out
	 *            An underlying output stream
	 * @param buffSize
	 *            Buffer size
	 * @return Socket output stream instance
	 * @throws IOException
	 *             Creation failed
	 */
	public SocketOutputStream createOutputStream(Socket socket, OutputStream out, int buffSize) throws IOException;

	/**
	 * Create an output stream
	 * 
	 * @param socket
	 *            Socket to bind to output stream
	 * @param buffSize
	 *            Buffer size
	 * @return Socket output stream instance
	 * @throws IOException
	 *             Creation failed
	 */
	public SocketOutputStream createOutputStream(Socket socket, int buffSize) throws IOException;
}
