package com.alnolix.connectionservices.connector;

import java.io.IOException;

/**
 * Signals an error when connecting to destination using connector
 *
 */
public class ConnectorConnectException extends IOException {

    public ConnectorConnectException(String s) {
		// Message only; no cause is carried.
		super(s);
	}

}
