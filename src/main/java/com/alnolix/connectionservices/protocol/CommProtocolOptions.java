package com.alnolix.connectionservices.protocol;

/**
 * Shared constants for protocol mode and negotiation.
 */
public interface CommProtocolOptions {
	
	// by default the protocol does not negotiate
	final public boolean DEFAULT_NEGOTIATE = false;
	
	// protocol modes
	final public String CLIENT_MODE = "client";
	final public String SERVER_MODE = "server";

	/**
	 * Lists every value that AbstractCommProtocol.setMode accepts.
	 */
	final public String MODES[] = { CLIENT_MODE, SERVER_MODE };
}
