/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Reads a connection as a stream. A read waits up to the connection's read timeout and then
 * throws InterruptedIOException; the end of the link reads as -1. Closing the stream closes a
 * TCP connection; a serial port stays with its connector.
 */
public class ConnectionInputStream extends InputStream
{
	private final Connection connection;
	private final ByteBuffer pending = new ByteBuffer();
	private int position;

	public ConnectionInputStream(Connection connection)
	{
		this.connection = connection;
	}

	public int read() throws IOException
	{
		byte[] b = new byte[1];
		return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
	}

	public synchronized int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0) {
			return 0;
		}
		if (position == pending.getLength()) {
			pending.clear();
			position = 0;
			try {
				connection.read(pending, len);
			} catch (CommException e) {
				return -1;
			}
			if (pending.getLength() == 0) {
				throw new InterruptedIOException("Read timed out on " + connection.getName());
			}
		}
		int n = Math.min(len, pending.getLength() - position);
		System.arraycopy(pending.getBytes(), position, b, off, n);
		position += n;
		return n;
	}

	public synchronized int available() throws IOException
	{
		try {
			return pending.getLength() - position + connection.available();
		} catch (CommException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void close() throws IOException
	{
		StreamConnection.closeStream(connection);
	}
}
