package com.alnolix.connectionservices.server.schedule;

import com.alnolix.connectionservices.connector.CallRequest;
import com.alnolix.connectionservices.connector.DefaultCallRequest;
import com.alnolix.util.AdvancedProperties;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A user's call schedule for the tests: hands out the destinations a test queues, to the
 * connector named by its "resource" setting, and records each outcome.
 */
public class QueuedCallSchedule implements CallSchedule {

	/**
	 * Static, so the tests and the instance the server builds from the schedule.class setting
	 * share the same queues.
	 */
	public static final BlockingQueue<String> destinations = new LinkedBlockingQueue<String>();
	public static final BlockingQueue<String> released = new LinkedBlockingQueue<String>();

	private String resource;

	public void initialise(AdvancedProperties config) {
		resource = config.getProperty("resource");
	}

	public void close() {
	}

	public CallRequest getCallRequest(CommResource commResource) {
		// Peeking leaves a destination queued when the offered resource is not ours or cannot call
		// it, so a later offer can still take it.
		String destination = destinations.peek();
		if (destination != null && commResource.belongsTo(resource) && commResource.canCall(destination)) {
			return new DefaultCallRequest(destinations.poll());
		}
		return null;
	}

	public void releaseCallRequest(CallRequest request, int callStatus) {
		// Recorded as "destination status", the exact string the tests compare against.
		released.add(request.getDestination() + " " + callStatus);
	}
}
