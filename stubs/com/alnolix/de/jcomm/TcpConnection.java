/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A TCP connection.
 */
class TcpConnection extends StreamConnection
{
	private final Socket socket;

	TcpConnection(Socket socket)
	{
		super("tcp:" + socket.getLocalPort() + "<->" + socket.getRemoteSocketAddress());
		this.socket = socket;
	}

	protected synchronized int readSome(byte[] b, int off, int len, long timeout) throws IOException
	{
		socket.setSoTimeout(millis(timeout));
		try {
			return input().read(b, off, len);
		} catch (SocketTimeoutException e) {
			return 0;
		}
	}

	protected InputStream input() throws IOException
	{
		return socket.getInputStream();
	}

	protected OutputStream output() throws IOException
	{
		return socket.getOutputStream();
	}

	void closeStream() throws CommException
	{
		close();
	}

	protected void closeImpl() throws IOException
	{
		socket.close();
	}

	public void getNetworkInfo(NetworkInfo info)
	{
		info.setAddresses(String.valueOf(socket.getLocalSocketAddress()), String.valueOf(socket.getRemoteSocketAddress()));
	}
}
