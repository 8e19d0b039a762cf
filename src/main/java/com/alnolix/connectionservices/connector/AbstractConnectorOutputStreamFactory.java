/*
 * Lets connector output-stream factories wrap a plain OutputStream as a serializable stream
 * through the shared provider, either directly or behind a buffer of a chosen size.
 */
package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.util.SerializableOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractConnectorOutputStreamFactory extends ConnectorStreamFactory {

	protected static SerializableOutputStream createSerializableOutputStream(OutputStream out) throws IOException {
		return getSerializableStreamProvider().createSerializableOutputStream(out);
	}

	protected static SerializableOutputStream createSerializableOutputStream(OutputStream out, int buffSize) throws IOException {
		// The BufferedOutputStream is built first, so the provider wraps the buffer rather than
		// the raw stream; buffSize must be above zero, or BufferedOutputStream throws
		// IllegalArgumentException.
		return getSerializableStreamProvider().createSerializableOutputStream(new BufferedOutputStream(out, buffSize));
	}


}
