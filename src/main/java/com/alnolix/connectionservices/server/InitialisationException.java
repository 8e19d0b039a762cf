package com.alnolix.connectionservices.server;

/**
 * Exception to be thrown when the server or one of its parts cannot be initialised.
 */
public class InitialisationException extends Exception {
    /** Constructor with a message */
    public InitialisationException(String message) {
        super(message);
    }

    /** Constructor with the cause of the failure */
    public InitialisationException(Throwable cause) {
        // The message becomes the cause's toString, as Exception(Throwable) does.
        super(cause);
    }
}
