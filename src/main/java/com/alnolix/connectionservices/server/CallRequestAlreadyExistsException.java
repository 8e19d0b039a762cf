package com.alnolix.connectionservices.server;

import com.alnolix.connectionservices.connector.CallRequest;

/**
 * Thrown by the CallProcessor when CallRequest is being handled.
 */
public class CallRequestAlreadyExistsException extends ProcessCallException {
    /**
     * Kept so the caller can find out which request was rejected without parsing the message.
     */
    private CallRequest callRequest;
    
    /**
     * Constructs a CallRequestAlreadyExistsException with the specified detail message.
     * @param callRequest the duplicate call request.
     */
    public CallRequestAlreadyExistsException(CallRequest callRequest) {
        // The message embeds the request's toString output.
        super("Call request is being handled: " + callRequest);
        this.callRequest = callRequest;
    }
    
    /**
     * Returns the duplicate call request that caused the exception.
     * @return the duplicate call request that caused the exception.
     */
    public CallRequest getCallRequest() {
        return callRequest;
    }
}
