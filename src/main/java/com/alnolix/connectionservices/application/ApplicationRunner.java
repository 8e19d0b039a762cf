package com.alnolix.connectionservices.application;

import com.alnolix.connectionservices.connector.Connection;

/**
 *
 *
 * Run application when successfully connected
 *
 */
 
public class ApplicationRunner extends Thread
{
    private Application application;
    private Connection connection;
    private int delay;

    /**
     * Create a new instance of ApplicationRunner
     *
     * @param application The application
     * @param connection The connection
     * @param delay Application will run after this delay
     */
    public ApplicationRunner(Application application, Connection connection, int delay) {
        // Reads the connection id here, so a null connection fails on construction.
        super("ConnectionThread: " + connection.getId());
        this.application = application;
        this.connection = connection;
        this.delay = delay;
    }

    /**
     * Execute application after the delay
     *
     */
    public void run() {
        try {
            // An interrupt during the delay only shortens it; the application still starts.
            sleep(delay);
        } catch (InterruptedException e) {}
        // Locking the connection keeps two applications on one connection from running at the same
        // time.
        synchronized (connection) {
            application.start(connection);
        }
    }
}
