package com.alnolix.connectionservices.server;

/**
 * Exception to be thrown when configuration item to be added already exists
 */
public class ItemAlreadyExistsException extends Exception {
    /** Constructor with a message */
    public ItemAlreadyExistsException(String message) {
        // Message names the item, for example a connector group, that already exists.
        super(message);
    }
}
