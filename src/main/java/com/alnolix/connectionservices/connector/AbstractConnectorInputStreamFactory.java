/*
 * Lets connector input-stream factories wrap any plain InputStream as a serializable stream
 * through the shared provider, which the base factory creates and initialises on first use.
 */
package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.util.SerializableInputStream;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractConnectorInputStreamFactory extends ConnectorStreamFactory {

	protected static SerializableInputStream createSerializableInputStream(InputStream in) throws IOException {
		return getSerializableStreamProvider().createSerializableInputStream(in);
	}

}
