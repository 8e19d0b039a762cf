/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection over a byte stream pair with read timeouts.
 */
abstract class StreamConnection implements Connection
{
	private final String name;
	private volatile long readTotal = 50000;
	private volatile long readInterval = 100;
	private volatile boolean closed;

	StreamConnection(String name)
	{
		this.name = name;
	}

	/**
	 * Reads into b, waiting at most timeout milliseconds for data.
	 *
	 * @return the number of bytes read, 0 when nothing came in time, -1 at end of stream
	 */
	protected abstract int readSome(byte[] b, int off, int len, long timeout) throws IOException;

	protected abstract InputStream input() throws IOException;

	protected abstract OutputStream output() throws IOException;

	protected abstract void closeImpl() throws IOException;

	public void establish() throws CommException
	{
		if (closed) {
			throw new CommException(name + " is closed");
		}
	}

	public void read(ByteBuffer buf, int max) throws CommException
	{
		establish();
		byte[] b = new byte[max];
		try {
			int n = readSome(b, 0, max, readTotal);
			if (n < 0) {
				throw new CommException(name + ": end of stream");
			}
			int got = n;
			while (n > 0 && got < max) {
				n = readSome(b, got, max - got, readInterval);
				got += Math.max(n, 0);
			}
			buf.append(b, 0, got);
		} catch (IOException e) {
			throw new CommException(name + ": " + e.getMessage(), e);
		}
	}

	public int available() throws CommException
	{
		establish();
		try {
			return input().available();
		} catch (IOException e) {
			throw new CommException(name + ": " + e.getMessage(), e);
		}
	}

	public void write(ByteBuffer buf) throws CommException
	{
		establish();
		try {
			OutputStream out = output();
			out.write(buf.getBytes(), 0, buf.getLength());
			out.flush();
		} catch (IOException e) {
			throw new CommException(name + ": " + e.getMessage(), e);
		}
	}

	public void setReadTimeouts(long total, long interval)
	{
		readTotal = total;
		readInterval = interval;
	}

	/**
	 * Writes block until the bytes are handed to the operating system, so there is no write
	 * timeout to set.
	 */
	public void setWriteTimeouts(long total, long interval)
	{
	}

	public String getName()
	{
		return name;
	}

	public void getNetworkInfo(NetworkInfo info) throws CommException
	{
		info.setAddresses(name, name);
	}

	/**
	 * Accepts the messages of the maker's link layers; this link has no such layer to set.
	 */
	public void handleMessage(String target, String message, ByteBuffer query, ByteBuffer reply)
	{
	}

	/**
	 * Called when a stream over this connection is closed. A TCP socket closes with its streams;
	 * a serial port stays open for its connector.
	 */
	void closeStream() throws CommException
	{
	}

	/**
	 * Tells the link under the connection, a StatisticalConnection unwrapped, that a stream
	 * over it is closed.
	 */
	static void closeStream(Connection connection) throws IOException
	{
		if (connection instanceof StatisticalConnection) {
			connection = ((StatisticalConnection) connection).connection;
		}
		try {
			if (connection instanceof StreamConnection) {
				((StreamConnection) connection).closeStream();
			}
		} catch (CommException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	void close() throws CommException
	{
		if (!closed) {
			closed = true;
			try {
				closeImpl();
			} catch (IOException e) {
				throw new CommException(name + ": " + e.getMessage(), e);
			}
		}
	}

	/** Clamps a timeout in milliseconds to a positive int. */
	static int millis(long timeout)
	{
		return (int) Math.max(1, Math.min(timeout, Integer.MAX_VALUE));
	}
}
