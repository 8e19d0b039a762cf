/*
 * Replacement for the maker's com.alnolix.de.jutils library (not served): only the members
 * that Connection Services and the jcomm replacement call.
 */
package com.alnolix.de.jutils;

/**
 * A growable buffer of bytes.
 */
public class ByteBuffer
{
	private byte[] data;
	private int length;

	public ByteBuffer()
	{
		this(256);
	}

	/**
	 * Creates an empty buffer with the given initial capacity.
	 */
	public ByteBuffer(int capacity)
	{
		data = new byte[Math.max(capacity, 0)];
	}

	/** Empties the buffer. */
	public void clear()
	{
		length = 0;
	}

	/** Returns the number of bytes held. */
	public int getLength()
	{
		return length;
	}

	/** Returns the array that holds the bytes; the first getLength() of them are valid. */
	public byte[] getBytes()
	{
		return data;
	}

	/** Appends len bytes of b from off. */
	public void append(byte[] b, int off, int len)
	{
		if (length + len > data.length) {
			byte[] bigger = new byte[Math.max(data.length * 2, length + len)];
			System.arraycopy(data, 0, bigger, 0, length);
			data = bigger;
		}
		System.arraycopy(b, off, data, length, len);
		length += len;
	}
}
