/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

/**
 * Listens on a TCP port; each connect accepts one client.
 */
class TcpServerConnector implements Connector
{
	private final ServerSocket serverSocket;

	TcpServerConnector(int port) throws CommException
	{
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			throw new CommException("Cannot listen on port " + port + ": " + e.getMessage(), e);
		}
	}

	public Connection connect() throws CommException
	{
		return connect(0xFFFFFFFFL);
	}

	public Connection connect(long timeout) throws CommException
	{
		try {
			serverSocket.setSoTimeout(timeout >= Integer.MAX_VALUE ? 0 : StreamConnection.millis(timeout));
			return new TcpConnection(serverSocket.accept());
		} catch (SocketTimeoutException e) {
			throw new CommException("No client within " + timeout + " ms on port " + serverSocket.getLocalPort(), e);
		} catch (IOException e) {
			throw new CommException("Accept failed on port " + serverSocket.getLocalPort() + ": " + e.getMessage(), e);
		}
	}

	public void disconnect(Connection connection) throws CommException
	{
		((StreamConnection) connection).close();
	}

	/**
	 * Stops listening; a connect waiting for a client fails.
	 */
	public void destroy() throws CommException
	{
		try {
			serverSocket.close();
		} catch (IOException e) {
			throw new CommException(e.getMessage(), e);
		}
	}
}
