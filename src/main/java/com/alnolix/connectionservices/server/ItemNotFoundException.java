package com.alnolix.connectionservices.server;

/**
 * Exception to be thrown when a configuration item not found 
 */
public class ItemNotFoundException extends Exception {
    /** Constructor with a message */
    public ItemNotFoundException(String message) {
        // Message names the connector or group that was looked up.
        super(message);
    }
}
