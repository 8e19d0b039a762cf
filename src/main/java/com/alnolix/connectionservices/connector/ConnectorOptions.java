package com.alnolix.connectionservices.connector;

/**
 * Characteristic of connector for current scope of CS applications.
 * 
 */
public interface ConnectorOptions {

	/**
	 * By default, connecors are activable/connectable.
	 */
	public static final boolean DEFAULT_ACTIVABILITY = true;

	/**
	 * By default, auto-flush mode is off.
	 */
	public static final boolean DEFAULT_AUTOFLASH = false;

	/**
	 * Performance of Connector object is turned off
	 */
	public static final int MODE_NONE = 0;
	/**
	 * Each mode value has a matching name string used for display and parsing.
	 */
	public static final String MODENAME_NONE = "none";

	/**
	 * Performance of Connector object as server
	 */
	public static final int MODE_SERVER = 1;
	public static final String MODENAME_SERVER = "server";

	/**
	 * Performance of Connector object as client
	 */
	public static final int MODE_CLIENT = 2;
	public static final String MODENAME_CLIENT = "client";

	/**
	 * Performance of Connector object both as server and client
	 */
	public static final int MODE_BOTH = MODE_SERVER | MODE_CLIENT;
	public static final String MODENAME_BOTH = "both";

    /**
     * Default value of connector mode
     */
	public static final int DEFAULT_MODE = MODE_SERVER;

	/**
	 * Default delay of periodic of checking a status of inactive connectors
	 * small value makes more accurately check and large one spares resources
	 */
	public static final int DEFAULT_DELAY = 10;

	/**
	 * Default value of timeout of inactive connections used by connector 
	 */
	public static final int DEFAULT_CONNECTION_INACTIVITY_TIMEOUT = 60000;

	/**
	 * Default wathing period to detect unused and hang connections
	 */
	public static final int DEFAULT_CONNECTION_WATCH_PERIOD = 5000;

	/**
	 * Default value of connector max frame buffer size
	 */
	public static final int DEFAULT_MAX_FRAME_BUFFER_SIZE = 0;

}
