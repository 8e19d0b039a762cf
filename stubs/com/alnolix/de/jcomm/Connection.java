/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

/**
 * One communication link made by a {@link Connector}.
 */
public interface Connection
{
	/**
	 * Makes the link ready for data; calling it again on a ready link does nothing.
	 */
	void establish() throws CommException;

	/**
	 * Appends up to max bytes to buf. Waits up to the total read timeout for the first byte and
	 * then takes further bytes while they arrive within the interval timeout; nothing arriving
	 * in time appends nothing.
	 *
	 * @throws CommException if the link is closed or broken
	 */
	void read(ByteBuffer buf, int max) throws CommException;

	/**
	 * Returns the number of bytes that can be read without waiting.
	 */
	int available() throws CommException;

	/**
	 * Writes the bytes of buf.
	 */
	void write(ByteBuffer buf) throws CommException;

	/**
	 * Sets the total and the inter-byte read timeouts, in milliseconds.
	 */
	void setReadTimeouts(long total, long interval) throws CommException;

	/**
	 * Sets the total and the inter-byte write timeouts, in milliseconds.
	 */
	void setWriteTimeouts(long total, long interval) throws CommException;

	/**
	 * Returns a name that tells the link apart in logs.
	 */
	String getName();

	/**
	 * Fills info with the link's local and remote addresses.
	 */
	void getNetworkInfo(NetworkInfo info) throws CommException;

	/**
	 * Hands a control message to a layer of the link.
	 */
	void handleMessage(String target, String message, ByteBuffer query, ByteBuffer reply) throws CommException;
}
