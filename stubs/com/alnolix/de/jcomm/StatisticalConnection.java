/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Wraps a connection and counts the bytes read from it and written to it.
 */
public class StatisticalConnection implements Connection
{
	final Connection connection;
	private final AtomicLong bytesRead = new AtomicLong();
	private final AtomicLong bytesWritten = new AtomicLong();

	public StatisticalConnection(Connection connection)
	{
		this.connection = connection;
	}

	public long getBytesRead()
	{
		return bytesRead.get();
	}

	public long getBytesWritten()
	{
		return bytesWritten.get();
	}

	public void establish() throws CommException
	{
		connection.establish();
	}

	public void read(ByteBuffer buf, int max) throws CommException
	{
		int before = buf.getLength();
		connection.read(buf, max);
		bytesRead.addAndGet(buf.getLength() - before);
	}

	public int available() throws CommException
	{
		return connection.available();
	}

	public void write(ByteBuffer buf) throws CommException
	{
		connection.write(buf);
		bytesWritten.addAndGet(buf.getLength());
	}

	public void setReadTimeouts(long total, long interval) throws CommException
	{
		connection.setReadTimeouts(total, interval);
	}

	public void setWriteTimeouts(long total, long interval) throws CommException
	{
		connection.setWriteTimeouts(total, interval);
	}

	public String getName()
	{
		return connection.getName();
	}

	public void getNetworkInfo(NetworkInfo info) throws CommException
	{
		connection.getNetworkInfo(info);
	}

	public void handleMessage(String target, String message, ByteBuffer query, ByteBuffer reply) throws CommException
	{
		connection.handleMessage(target, message, query, reply);
	}
}
