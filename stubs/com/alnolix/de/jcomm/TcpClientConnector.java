/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects out to a TCP host and port.
 */
class TcpClientConnector implements Connector
{
	private final String host;
	private final int port;

	TcpClientConnector(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public Connection connect() throws CommException
	{
		return connect(0);
	}

	public Connection connect(long timeout) throws CommException
	{
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout == 0 ? 0 : StreamConnection.millis(timeout));
			return new TcpConnection(socket);
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			throw new CommException("Cannot connect to " + host + ":" + port + ": " + e.getMessage(), e);
		}
	}

	public void disconnect(Connection connection) throws CommException
	{
		((StreamConnection) connection).close();
	}

	/**
	 * Nothing to release: the connections made stay until they are disconnected.
	 */
	public void destroy()
	{
	}
}
