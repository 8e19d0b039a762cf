package com.alnolix.connectionservices.application;

import com.alnolix.connectionservices.connector.Connection;

import java.util.Properties;

/**
 * <br> Application interface
 *
 */
 
public interface Application
{
    /**
     * Every failure code is negative, so a negative exit code means the run did not succeed.
     */
    public static final int EXITCODE_SUCCESS = 0;
    public static final int EXITCODE_FAILURE = -1;
    public static final int EXITCODE_ABORT = -2;
    public static final int EXITCODE_NOTCONNECTED = -3;
    
    /**
     * Get application type
     *
     * @return a String representing application type
     */
    String getType();

    /**
     * Get the name of the application specified in the <strong>connectors.xml</strong>
     * 
     * @return a String representing the name
     */     
    String getName();

    /**
     * Get the application description specified in the <strong>connectors.xml</strong>
     * 
     * @return a String representing the description
     */     
    String getDescription();

    /**
     * Get the application's config string as specified in <strong>connectors.xml</strong>
     * 
     * @return a String representing the the config
     */     
    String getConfig();

    /**
     * Get the properties associated with the application
     * 
     * @return the properties
     */     
    Properties getProperties();

    /**
     * Get the corresponding connection object
     * 
     * @return a connection object
     */     
    Connection getConnection();
    
    /**
     * Return application's status message
     * 
     * @return the status message
     */     
    String getStatusMessage();
    
    /**
     * Return application's completion percent rate
     * 
     */     
    int getCompletionPercentRate();

    /**
     * Return application's exit code
     * 
     */     
    int getExitCode();
    
    /**
     * Check if an application is running
     * 
     * @return <strong>true</strong> if the application has been started and not yet terminated, <strong>false</strong> otherwise
     */     
    boolean isRunning();

    /**
     * Check if an application has completed its work
     * 
     * @return <strong>true</strong> if the application has completed, <strong>false</strong> otherwise
     */     
    boolean isCompleted();
    
    /**
     * Initialize application
     * 
     * @param config Corresponding configuration filename
     */
    void initialize(String config) throws Exception;
    
    /**
     * Reinilaize application
     * 
     */
    void reinitialize() throws Exception;
    
    /**
     * Start the application
     * 
     * @param connection The connection to be started
     */
    void start(Connection connection);

    /**
     * abort the application
     * 
     */
    void abort();
    
    /**
     * shutdown the application
     * 
     * Failed to stop application will lead to shutdown time out and
     * has to execute kill application using runningThread
     */
    void shutdown();

}
