package com.alnolix.connectionservices.server;

/**
 * Thrown by the CallProcessor when
 * specified connector is disabled or not active (has not been started
 * or stopped), or the connector group contains no
 * active available connector.
 */
public class CommResourceUnavailableException extends ProcessCallException {
    /**
     * Set from the constructor argument.
     */
    private String resourceName;
    
    /**
     * Constructs a CommResourceUnavailableException with the specified detail message.
     * @param resourceName the name of the comm resource that is unavailable.
     */
    public CommResourceUnavailableException(String resourceName) {
        // Wraps the name in quotes inside the message.
        super("Comm resource \"" + resourceName + "\" is unavailable");
        this.resourceName = resourceName;
    }

    /**
     * Constructs a CommResourceUnavailableException for the resource with a message of a subclass.
     */
    protected CommResourceUnavailableException(String resourceName, String message) {
        super(message);
        this.resourceName = resourceName;
    }
    
    /**
     * Returns the name of the comm resource that is unavailable.
     * @return the name of the comm resource that is unavailable.
     */
    public String getResourceName() {
        return resourceName;
    }
}
