/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a connection as a stream; every write goes out at once. Closing the stream closes a
 * TCP connection; a serial port stays with its connector.
 */
public class ConnectionOutputStream extends OutputStream
{
	private final Connection connection;

	public ConnectionOutputStream(Connection connection)
	{
		this.connection = connection;
	}

	public void write(int b) throws IOException
	{
		write(new byte[] {(byte) b}, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		ByteBuffer buf = new ByteBuffer(len);
		buf.append(b, off, len);
		try {
			connection.write(buf);
		} catch (CommException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void close() throws IOException
	{
		StreamConnection.closeStream(connection);
	}
}
