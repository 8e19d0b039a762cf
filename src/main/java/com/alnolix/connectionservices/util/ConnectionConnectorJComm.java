package com.alnolix.connectionservices.util;

import com.alnolix.de.jcomm.Connection;

/**
 * Joins two connections installing the stream connectors. Each connector is created
 * and used by the class itself and thereby controllable. 
 */
public class ConnectionConnectorJComm
        implements StreamConnectorListener {

    /**
     * Create two stream connectors for streams' connection.
     * @param c1 - One side connection.
     * @param c2 - The other side connection.
     * @param sleepTimeout - idling interval the stream connector thread sleeps after
     *        any read/write operation.
     * @param inactivityTimeout - the timeout to waiting for transmitting a data portion 
     *        between the stream connector ends.
     */
    public ConnectionConnectorJComm (Connection c1, Connection c2
            , int sleepTimeout, int inactivityTimeout) {

        // Each connector moves data from its first connection to its second, so the two are built
        // with swapped arguments.
        this.streamConnector1 = new StreamConnectorJComm(c1, c2, sleepTimeout, inactivityTimeout);
        this.streamConnector1.addStreamConnectorListener(this);
        this.streamConnector2 = new StreamConnectorJComm(c2, c1, sleepTimeout, inactivityTimeout);
        this.streamConnector2.addStreamConnectorListener(this);
    }

    /**
     * Get the StreamConnector, which connect the input stream of the first connection 
     * with the output stream of the second connection.
     */
    public StreamConnectorJComm getStreamConnector1 () {
        return this.streamConnector1;
    }

    /**
     * Get the StreamConnector, which connect the output stream of the first connection 
     * with the input stream of the second connection.
     */
    public StreamConnectorJComm getStreamConnector2 () {
        return this.streamConnector2;
    }

    /**
     * Start both stream connectors, each in its own thread.
     */
    public void run () {
        // Both flags are set before the threads start, so a fast failure in either thread is not
        // overwritten back to running.
        this.running1 = true;
        this.running2 = true;
        new Thread(this.streamConnector1).start();
        new Thread(this.streamConnector2).start();
    }

    /**
     * Get the state of this connector.
     * 
     * @return <b>true</b> if the connector object is in the running state.
     */
    public boolean isRunning () {
        return this.running1 && this.running2;
    }

    /**
     * Get the flag which indicates the connection is completed on the both sides 
     * and the both connectors finished their job. 
     *
     * @return <b>true</b> if both data flows passed or failed.
     */
    public boolean isCompleted () {
        // True only after both directions have ended.
        return this.streamConnector1.isCompleted() && 
               this.streamConnector2.isCompleted();
    }

    /**
     * Get the last occured event.
     * 
     * @return last occured event by this class (belonging to one of the underlying 
     * StreamConnectors)
     */
    public StreamConnectorEvent getLastEvent () {
        return this.lastEvent;
    }

    /**
     * Suspend this connector operation and return the state immediately.
     * @see #resume()
     *
     * @throws InterruptedException
     */
    public void suspend ()
            throws InterruptedException {

        this.streamConnector1.suspend();
        this.streamConnector2.suspend();
    }

    /**
     * Resume the previously suspended connector operation and return its 
     * state immediately.
     * @see #suspend()
     *
     * @throws InterruptedException
     */
    public void resume ()
            throws InterruptedException {

        this.streamConnector1.resume();
        this.streamConnector2.resume();
    }

    /**
     * Tell the stream connectors to stop.
     *
     * @throws InterruptedException
     */
    public void stop ()
            throws InterruptedException {

       this.streamConnector1.stop();
       this.streamConnector2.stop();
    }

    /**
     * Handles the StreamConnectorEvent signaled when the stream connector being idling 
     * due to inactivity timeout had expire.
     */
    public void onTransmissionIdled(StreamConnectorEvent event) {
        this.lastEvent = event;
    }

    /**
     * Handles the StreamConnectorEvent signaled when the stream connector 
     * is successfully read or write some data portion.
     */
    public void onDataTransmitted(StreamConnectorEvent event) {
        this.lastEvent = event;
    }

    /**
     * Handles the StreamConnectorEvent signaled when the stream connector 
     * has completed the operation.
     */
   public void onTransmissionCompleted (StreamConnectorEvent event) {
        // The ending event is kept for getLastEvent before the other direction is stopped.
        this.lastEvent = event;
        try {
            // One ended direction stops the other; interruption is swallowed and the flags still
            // cleared.
            if (event.getSource() == this.streamConnector1) {
                this.streamConnector2.stop();
            } else {
                this.streamConnector1.stop();
            }
        } catch (InterruptedException e) {}
        this.running1 = false;
        this.running2 = false;
    }

    /**
     * Handles the StreamConnectorEvent signaled when the stream connector 
     * has interrupted by an exception.
     */
    public void onTransmissionFailed(StreamConnectorEvent event) {
        this.lastEvent = event;
        try {
            // Failure stops the opposite direction the same way as completion.
            if (event.getSource() == this.streamConnector1) {
                this.streamConnector2.stop();
            } else {
                this.streamConnector1.stop();
            }
        } catch (InterruptedException e) {}
        this.running1 = false;
        this.running2 = false;
    }

    private StreamConnectorJComm streamConnector1;
    private StreamConnectorJComm streamConnector2;
    private boolean running1 = false;
    private boolean running2 = false;
    private StreamConnectorEvent lastEvent;
}
