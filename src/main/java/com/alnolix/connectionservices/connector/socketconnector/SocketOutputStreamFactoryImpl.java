package com.alnolix.connectionservices.connector.socketconnector;

import com.alnolix.connectionservices.connector.AbstractConnectorOutputStreamFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An output stream factory for Socket Connector Service.
 * 
 * SocketOutputStreamFactory allows to receive output stream from another
 * transport and use its communication settings for SocketOutputStream. Also it
 * allows to set buffer size for output stream.
 */
public class SocketOutputStreamFactoryImpl extends AbstractConnectorOutputStreamFactory
		implements SocketOutputStreamFactory {

	/**
	 * Created lazily on first getInstance call and shared by every caller afterwards.
	 */
	private static SocketOutputStreamFactoryImpl instance;

	private SocketOutputStreamFactoryImpl() {
	}

	/**
	 * Get Singleton instance
	 * 
	 * @return Factory instance
	 */
	public static SocketOutputStreamFactoryImpl getInstance() {
		// The null check is unsynchronized, so two threads calling at once for the first time can
		// each build their own instance.
		if (instance == null) {
			instance = new SocketOutputStreamFactoryImpl();
		}
		return instance;
	}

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
	public SocketOutputStream createOutputStream(Socket socket, OutputStream out) throws IOException {
		// The socket is kept with the stream so setBufferSize can later change the socket send
		// buffer.
		return new SocketOutputStream(socket, this.createSerializableOutputStream(out));
	}

	/**
	 * Create an output stream
	 * 
	 * @param socket
	 *            Socket to bind to output stream
	 * @return Socket output stream instance
	 * @throws IOException
	 *             Creation failed
	 */
	public SocketOutputStream createOutputStream(Socket socket) throws IOException {
		// Writes straight to the socket's own stream, so the socket must already be connected.
		return this.createOutputStream(socket, socket.getOutputStream());
	}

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
	public SocketOutputStream createOutputStream(Socket socket, OutputStream out, int buffSize) throws IOException {
		// The buffer size goes to the serializable stream wrapper, not to the socket.
		return new SocketOutputStream(socket, this.createSerializableOutputStream(out, buffSize));
	}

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
	public SocketOutputStream createOutputStream(Socket socket, int buffSize) throws IOException {
		// Same as the three-argument form, using the socket's own output stream.
		return this.createOutputStream(socket, socket.getOutputStream(), buffSize);
	}
}
