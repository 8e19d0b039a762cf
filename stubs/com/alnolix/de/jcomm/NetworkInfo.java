/*
 * Replacement for the maker's communication library com.alnolix.de.jcomm (not served).
 */
package com.alnolix.de.jcomm;

/**
 * The local and remote addresses of a connection.
 */
public class NetworkInfo
{
	private String localAddress;
	private String remoteAddress;

	public String getLocalAddress()
	{
		return localAddress;
	}

	public String getRemoteAddress()
	{
		return remoteAddress;
	}

	void setAddresses(String localAddress, String remoteAddress)
	{
		this.localAddress = localAddress;
		this.remoteAddress = remoteAddress;
	}
}
