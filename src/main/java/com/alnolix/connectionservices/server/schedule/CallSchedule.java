package com.alnolix.connectionservices.server.schedule;

import com.alnolix.connectionservices.connector.CallRequest;
import com.alnolix.util.AdvancedProperties;

/**
 * Interface for call schedule classes.
 * 
 */
public interface CallSchedule {

	/**
	 * Status codes handed to releaseCallRequest; the scheduler maps each call processor outcome to
	 * exactly one of these four values.
	 */
	public static final int STATUS_SUCCESS = 1;

	/**
	 * Reported when the call processor signals that the call failed.
	 */
	public static final int STATUS_FAILURE = 2;

	/**
	 * Reported when the resource chosen for the call could not be used.
	 */
	public static final int STATUS_RESOURCE_UNAVAILABLE = 3;

	/**
	 * Reported when the dialled destination could not be reached.
	 */
	public static final int STATUS_DESTINATION_UNAVAILABLE = 4;

	/**
	 * Initialises the schedule.
	 * @param config Properties containing initialisation information
	 * @throws Exception
	 */
	public void initialise(AdvancedProperties config) throws Exception;

	/**
	 * Closes the schedule.
	 */
	public void close();

	/**
	 * Polls the call schedule in order get the next call request to serve. If a
	 * <code>null</code> value is returned, no pending call is there for the
	 * resource.
	 * @param resource the resource to poll for a call request
	 * @return the next call request to serve, or <code>null</code>.
	 */
	public CallRequest getCallRequest(CommResource resource);

	/**
	 * Called by scheduler when the call request execution is complete. This
	 * methods hands a call status code to schedule which should be be used by
	 * it as the result of last attempt to execute a call request.
	 * @param request the processed call request
	 * @param callStatus status of last attempt to execute a call request
	 */
	public void releaseCallRequest(CallRequest request, int callStatus);

}
