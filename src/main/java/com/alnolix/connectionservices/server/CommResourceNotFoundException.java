package com.alnolix.connectionservices.server;

/**
 * Thrown by the CallProcessor when specified comm resource is not found.
 * The resource may have been deleted or not existed at all.
 */
public class CommResourceNotFoundException extends CommResourceUnavailableException {
    /**
     * Kept separately from the superclass field, so this getter returns its own copy of the name.
     */
    private String resourceName;
    
    /**
     * Constructs a CommResourceNotFoundException with the specified detail message.
     * @param resourceName the name of the comm resource that was not found.
     */
    public CommResourceNotFoundException(String resourceName) {
        super(resourceName, "Comm resource \"" + resourceName + "\" not found");
        this.resourceName = resourceName;
    }
    
    /**
     * Returns the name of the comm resource that was not found.
     * @return the name of the comm resource that was not found.
     */
    public String getResourceName() {
        return resourceName;
    }
}
