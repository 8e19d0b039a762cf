/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection over an open serial port.
 */
public class Rs232Connection extends StreamConnection
{
	private final SerialPort port;

	Rs232Connection(SerialPort port)
	{
		super("rs232:" + port.getName());
		this.port = port;
	}

	/**
	 * Returns the serial port under this connection.
	 */
	public SerialPort getPort()
	{
		return port;
	}

	/**
	 * A serial line has no end of stream: this waits for data by polling what is available.
	 */
	protected int readSome(byte[] b, int off, int len, long timeout) throws IOException
	{
		InputStream in = input();
		long deadline = System.currentTimeMillis() + timeout;
		int available;
		while ((available = in.available()) == 0 && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new java.io.InterruptedIOException(e.getMessage());
			}
		}
		return available == 0 ? 0 : in.read(b, off, Math.min(available, len));
	}

	protected InputStream input() throws IOException
	{
		return port.getInputStream();
	}

	protected OutputStream output() throws IOException
	{
		return port.getOutputStream();
	}

	protected void closeImpl()
	{
		port.close();
	}
}
