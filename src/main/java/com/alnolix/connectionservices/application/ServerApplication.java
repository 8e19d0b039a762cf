/*
 * Before any exchange, the server side waits for the client's first request. run() reads an
 * initial-request timeout from the properties, falls back to the input stream's own receive
 * timeout, and then waits for at least one byte; fewer bytes by the deadline end the run with an
 * IOException, which start() reports as a failure.
 */
package com.alnolix.connectionservices.application;

import com.alnolix.connectionservices.connector.ConnectorInputStream;
import com.alnolix.connectionservices.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 *
 * Base class for all Connector's server applications (those that gets client request first)
 *
 */
 
public abstract class ServerApplication extends AbstractApplication
{
    /**
     * -1 means no timeout was set; it is also the value that lets run() take the stream's receive
     * timeout.
     */
    public final int DEFAULT_INITREQUEST_TIMEOUT = -1;
    protected int initRequestTimeout = DEFAULT_INITREQUEST_TIMEOUT;
    
    /**
     * Run application: wait for the initial client request
     *
     */
    protected void run() throws Exception {
        InputStream is = connection.getInputStream();
        
        // The four keys are tried in order and the first one present wins; a non-numeric value
        // makes parseInt throw, which fails the run.
        if(properties != null) {
            String value = properties.getProperty("initRequestTimeout");
            if(value == null) {
               value = properties.getProperty("InitRequestTimeout");
            }
            if(value == null) {
               value = properties.getProperty("INITREQUEST_TIMEOUT");
            }
            if(value == null) {
               value = properties.getProperty("application.server.initRequestTimeout");
            }
            if(value != null) {
               initRequestTimeout = Integer.parseInt(value); 
            }
        }

        // A configured value of -1 also reaches this fallback.
        if(initRequestTimeout == DEFAULT_INITREQUEST_TIMEOUT && is instanceof ConnectorInputStream) {
            initRequestTimeout = ((ConnectorInputStream)is).getReceiveTimeout();
        }
        
        expectInputData(1, initRequestTimeout);
    }
    
    /**
     * Wait for input data
     *
     * @param bytes The number of expected bytes
     * @param timeout Timeout used for reception
     */
    protected void expectInputData(int bytes, int timeout) throws IOException, InterruptedException {
        // A negative timeout skips the wait entirely, so the method returns at once.
        if(timeout >= 0) {
            logger.finest("Waiting for input data...");
            int bytesReceived = StreamUtils.expectInputData(connection.getInputStream(), bytes, timeout);
            logger.finest("Arrived " + bytesReceived + " bytes to input stream");
            if(bytesReceived < bytes) {
                throw new IOException("Initial request timeout is expired: " + bytesReceived + " received (" + bytes + " bytes expected)");
            }
        }
    }

}
