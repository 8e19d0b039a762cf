/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

/**
 * Makes connections of one kind, created by {@link ConnectorCreator}.
 */
public interface Connector
{
	/**
	 * Makes a connection, waiting as long as it takes.
	 */
	Connection connect() throws CommException;

	/**
	 * Makes a connection, waiting at most timeout milliseconds.
	 */
	Connection connect(long timeout) throws CommException;

	/**
	 * Closes a connection that this connector made.
	 */
	void disconnect(Connection connection) throws CommException;

	/**
	 * Releases the connector; connections it made stay until they are disconnected.
	 */
	void destroy() throws CommException;
}
