package com.alnolix.connectionservices.server;

/**
 * Exception to be thrown if connection processing is rejected
 */
public class ProcessCallException extends Exception {
    /** Default constructor */
    public ProcessCallException() {
    }

    /** Constructor with a message */
    public ProcessCallException(String message) {
        // The message is the reason the call was rejected; the no-argument form leaves it null.
        super(message);
    }
}
