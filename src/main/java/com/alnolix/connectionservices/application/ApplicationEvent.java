package com.alnolix.connectionservices.application;

import com.alnolix.connectionservices.connector.Connection;

import java.util.EventObject;

/**
 *
 *
 * Corresponding to application lifecycle events
 *
 */
 
public class ApplicationEvent extends EventObject
{
    /**
     * Listeners receive failure and abort as EVENT_COMPLETED; no separate id exists for them.
     */
    public static final int EVENT_STARTED = 1;
	public static final int EVENT_STATUSUPDATED = 2;
	public static final int EVENT_COMPLETED = 3;

    private Connection connection;
    private int id;
    private String message;
    
    /**
     * Create a new instance of ApplicationEvent
     *
     * @param source The application
     * @param id Corresponding to application's lifecycle
     * @param connection The corresponding connection
     */
    public ApplicationEvent(Application source, int id, Connection connection) {
        super(source);
        this.id = id;
        this.connection = connection;
    }

    /**
     * Create a new instance of ApplicationEvent
     *
     * @param source The application
     * @param id Corresponding to application's lifecycle
     */
    public ApplicationEvent(Application source, int id) {
        // Reads the connection from the application, which is null before start.
        this(source, id, source.getConnection());
    }

    /**
     * Create a new instance of ApplicationEvent
     *
     * @param source The application
     */
    public ApplicationEvent(Application source) {
        this(source, EVENT_STATUSUPDATED);
    }

    /**
     * Create a new instance of ApplicationEvent. 
     * The id is EVENT_COMPLETED
     *
     * @param source The application
     * @param message Application's message
     */
    public ApplicationEvent(Application source, String message) {
        // This form carries a failure message; its id is still EVENT_COMPLETED, so a non-null
        // message is what marks a failure.
        this(source, EVENT_COMPLETED);
        this.message = message;
    }

    /**
     * Return the EventID
     * 
     * @return the event ID
     */
    public int getId() {
        return id;
    }

    /**
     * Return the application
     * 
     * @return the application
     */
    public Application getApplication() {
        return (Application)source;
    }

    /**
     * Return the connection
     * 
     * @return the connection
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Get application state message
     * 
     * @return the state message
     */
    public String getMessage() {
        return message;
    }

}
