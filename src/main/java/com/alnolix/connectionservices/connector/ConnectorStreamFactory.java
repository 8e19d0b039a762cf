package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.util.SerializableStreamProvider;

import java.io.IOException;

/**
 * Factory class to create of serializable streams. Every instance of
 * input or output stream of CS has protocol internally and therefore this
 * streams must be serializable. Non-serializable streams will be 
 * wrapped to become serializable.
 *
 */
public abstract class ConnectorStreamFactory {

	public static SerializableStreamProvider getSerializableStreamProvider() throws IOException {
		// Lazy creation is not synchronized; two first callers may each create and initialise a
		// provider.
		if (streamProvider == null) {
			streamProvider = SerializableStreamProvider.getInstance();
			streamProvider.initialise();
		}
		return streamProvider;
	}

	public static void setSerializableStreamProvider(SerializableStreamProvider value) {
		// Overrides the provider for all factories; null makes the next get create a new one.
		streamProvider = value;
	}

	protected static SerializableStreamProvider streamProvider;
}
