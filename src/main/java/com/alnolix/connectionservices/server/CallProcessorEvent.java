package com.alnolix.connectionservices.server;

import com.alnolix.connectionservices.connector.CallRequest;

import java.util.EventObject;

/**
 * Describes results of processing call request and
 * events within each call request.
 */
public class CallProcessorEvent extends EventObject {
    private String connectorName;
    private CallRequest callRequest;
    /**
     * Null when the event was created with the three-argument constructor, which CallProcessor
     * always uses.
     */
    private String errorMessage;

    /**
     * Creates a CallProcessorEvent.
     */
    public CallProcessorEvent(Object source, String connectorName,
                        CallRequest callRequest, String errorMessage) {
        super(source);
        this.connectorName = connectorName;
        this.callRequest = callRequest;
        this.errorMessage = errorMessage;
    }

    /**
     * Creates a CallProcessorEvent.
     */ 
    public CallProcessorEvent(Object source, String connectorName, CallRequest callRequest) {
        // Leaves the error message null.
        this(source, connectorName, callRequest, null);
    }

    /**
     * Returns name of the connector that has delivered an event.
     * @return name of the connector that has delivered an event.
     */ 
    public String getConnectorName() {
        return connectorName;
    }

    /**
     * Returns the instance of the CallRequest that has caused
     * the CallProcessorEvent to be generated.
     * @return the instance of the CallRequest that has caused
     * the CallProcessorEvent to be generated.
     */
    public CallRequest getCallRequest() {
        return callRequest;
    }

    /**
     * Returns the error message describing fails of processing.
     * @return the error message describing fails of processing.
     */
    public String getErrorMessage() {
        return errorMessage;
    }   
}
