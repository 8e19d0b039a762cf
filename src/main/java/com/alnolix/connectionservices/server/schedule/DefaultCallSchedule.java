/*
 * No-op schedule used when schedule.class is unset: initialising, closing and releasing change
 * nothing.
 */
package com.alnolix.connectionservices.server.schedule;

import com.alnolix.connectionservices.connector.CallRequest;
import com.alnolix.util.AdvancedProperties;

/**
 * Default schedule which never returns a call request to serve.
 */
public class DefaultCallSchedule implements CallSchedule {

	public void initialise(AdvancedProperties properties) throws Exception {
	}

	public void close() {
	}

	/**
	 * Always null, so polling never dials a call with this schedule.
	 */
	public CallRequest getCallRequest(CommResource resource) {
		return null;
	}

	public void releaseCallRequest(CallRequest callDescriptor, int callStatus) {
	}

}
