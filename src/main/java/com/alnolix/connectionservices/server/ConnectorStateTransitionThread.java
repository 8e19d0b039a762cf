package com.alnolix.connectionservices.server;

import com.alnolix.connectionservices.application.Application;
import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.CallRequest;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * State transition thread implementation
 */
class ConnectorStateTransitionThread extends Thread {
    /** Activation action */
    static final int ACTION_ACTIVATE = 1;
    /** Deactivation action */
    static final int ACTION_DEACTIVATE = 2;
    /** Activation + connection waiting action */
    static final int ACTION_CONNECT = 3;
    /** Default number of retries to interrupt thread */
    private final static int DEFAULT_INTERRUPTION_RETRIES = 50;
    /** Default timeout to interrupt thread, ms */
    private final static int DEFAULT_INTERRUPTION_RETRY_TIMEOUT = 100;

    /**
     * @param crd Runtime data of connector
     * @param activationRetries Number of attempts to activate connector
     * @param activationRetryTimeout Timeout between consecutive attemtps to activate connector, ms
     * @param connectionRetries Number of attempts to connect
     * @param connectionRetryTimeout Timeout between consecutive attemtps to connect, ms
     * @param action Action
     */
    public ConnectorStateTransitionThread(ConnectorRuntimeDescriptor crd, int activationRetries,
            int activationRetryTimeout, int connectionRetries, int connectionRetryTimeout, int action) {
        // crd is not checked for null; run dereferences it at once.
        super("ConnectorStateTransitionThread");
        this.crd = crd;
        this.action = action;
        this.activationRetries = activationRetries;
        this.activationRetryTimeout = activationRetryTimeout;
        this.connectionRetries = connectionRetries;
        this.connectionRetryTimeout = connectionRetryTimeout;
    }

    /**
     * @param crd Runtime data of connector
     * @param activationRetries Number of attempts to activate connector
     * @param activationRetryTimeout Timeout between consecutive attemtps to activate connector, ms
     * @param connectionRetries Number of attempts to connect
     * @param connectionRetryTimeout Timeout between consecutive attemtps to connect, ms
     * @param callRequest CallRequest
     */
    public ConnectorStateTransitionThread(ConnectorRuntimeDescriptor crd, int activationRetries,
            int activationRetryTimeout, int connectionRetries, int connectionRetryTimeout, CallRequest callRequest) {
        // A call request always means ACTION_CONNECT; a null request falls back to the plain
        // connect.
        this(crd, activationRetries, activationRetryTimeout, connectionRetries, connectionRetryTimeout, ACTION_CONNECT);
        this.callRequest = callRequest;
    }
    
    /**
     * @param crd Runtime data of connector
     */
    public ConnectorStateTransitionThread(ConnectorRuntimeDescriptor crd) {
        // Deactivation needs no retry settings, so they are zero.
        this(crd, 0, 0, 0, 0, ACTION_DEACTIVATE);
    }

    /**
     * @return Action
     */
    public int getAction() {
        return action;
    }

    /**
     * Activate connector
     * @throws InterruptedException
     */
    private synchronized void activate() throws InterruptedException {
        AbstractConnector connector = crd.getConnector();
        // A retry count of 0 means retry without limit; otherwise at most activationRetries
        // attempts. Example: 3 gives three tries with activationRetryTimeout ms between failures.
        int attemts = activationRetries;
        boolean isActivable = connector.isActivable();
        // The connector is made activable for the attempts and its earlier flag is restored
        // afterwards.
        if (!isActivable)
            connector.setActivable(true);
        try {
            while (!interruptionRequired && !crd.isDeactivationRequired() && !connector.isActive()) {
                if (activationRetries != 0 && attemts-- <= 0)
                    break;
                // Checked again because deactivation may be requested during the sleep.
                if (crd.isDeactivationRequired())
                    break;
                try {
                    connector.activate();
                    break;
                } catch (Exception e) {
                    Thread.sleep(activationRetryTimeout);
                }
            }
        } finally {
            // Also reached when sleep throws InterruptedException.
            connector.setActivable(isActivable);
        }
    }

    /**
     * Connect to connector
     * @throws InterruptedException
     */
    private synchronized void connect() throws InterruptedException {
        AbstractConnector connector = crd.getConnector();
        int attemts = connectionRetries;
        while (!interruptionRequired && !crd.isDeactivationRequired()) {
            // As in activate, 0 means unlimited attempts.
            if (connectionRetries != 0 && attemts-- <= 0)
                break;
            if (crd.isDeactivationRequired())
                break;
            try
            {
                if (callRequest != null)
                    connector.connect(callRequest);
                else
                    connector.connect();
                break;
            } catch (Exception e) {
                // Only I/O failures are retried; any other exception is logged and ends the
                // attempts.
                if (e instanceof IOException) {// I/O exception
                    Thread.sleep(connectionRetryTimeout);
                    continue;
                }
                else // Some other type of exception
                {
                    logger.warning("Unable to connect connector \"" + connector.getName() + "\": " + e.getMessage());
                    break;
                }
            }
        }
    }

    /**
     * Deactivate connector
     */
    private synchronized void deactivate() {
        AbstractConnector connector = crd.getConnector();
        // Does nothing for an inactive connector, so applications are not aborted either.
        if (!connector.isActive())
            return;
        Application[] applications = crd.getApplications();
        if (applications != null) {
            for (int i = 0; i < applications.length; i++)
                try {
                    // A failing abort is logged and the loop goes on, so every application is
                    // aborted before the list is cleared.
                    applications[i].abort();
                } catch (Exception e) {
                    logger.warning("Error occured during abort application of connector " + connector.getName());
                }
            crd.removeAllApplications();
        }
        try {
            // Close runs after the applications are aborted so none is cut off mid-use by a closed
            // connector.
            connector.close();
        } catch (Exception e1) {
            // Errors on close are ignored
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#interrupt()
     */
    public void interrupt() {
        // Sets the flag before interrupting so loops that swallow exceptions still stop at their
        // next condition check.
        interruptionRequired = true;
        super.interrupt();
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public synchronized void run() {
        AbstractConnector connector = crd.getConnector();
        // Activate thread
        if (action == ACTION_ACTIVATE || action == ACTION_CONNECT) {
            // Claiming STATE_ACTIVATING under the crd lock ensures only one transition thread runs
            // per connector; a second one returns at once.
            synchronized (crd)
            {
                if (crd.getState() != ConnectorRuntimeDescriptor.STATE_STEADY)
                    return;
                crd.setState(ConnectorRuntimeDescriptor.STATE_ACTIVATING);
                crd.setStateTransitionThread(this);                    
            }
            try
            {
                activate();
                // Connects only if activation succeeded; a failed or cancelled activation leaves
                // the connector inactive.
                if (action == ACTION_CONNECT && connector.isActive()) {
                    synchronized (crd)
                    {
                        crd.setState(ConnectorRuntimeDescriptor.STATE_CONNECTING);
                    }
                    connect();
                }
            } catch (InterruptedException e) {
                // Thread is interrupted - nothing to do
            } finally
            {
                // Always returns to STATE_STEADY and clears the thread reference, even after
                // interruption or a runtime error.
                synchronized (crd)
                {
                    crd.setStateTransitionThread(null);
                    crd.setState(ConnectorRuntimeDescriptor.STATE_STEADY);
                }
            }
            return;
        }
        // Deactivate thread
        else if (action == ACTION_DEACTIVATE) {
            synchronized (crd)
            {
                // A second deactivation request is dropped while one is pending or running.
                if (crd.isDeactivationRequired() || crd.getState() == ConnectorRuntimeDescriptor.STATE_DEACTIVATING)
                    return;
            }
            if (crd.getState() != ConnectorRuntimeDescriptor.STATE_STEADY) {
                Thread transitionThread = null;
                synchronized (crd)
                {
                    // Get the thread that maybe is running and set DeactivationRequired
                    // flag to notify the thread to stop running
                    crd.setDeactivationRequired(true);
                    transitionThread = crd.getStateTransitionThread();
                }
                // Try to interrupt transition thread
                int retries = interruptionRetries;
                // Loops while the other thread is busy, up to interruptionRetries sleeps.
                // Example: 50 retries at 100 ms gives up after about 5 s.
                while (crd.getState() != ConnectorRuntimeDescriptor.STATE_STEADY && retries-- > 0) {
                    if (transitionThread != null) {
                        // Interrupted again only once it has cleared its flag; the wait goes on
                        // until STATE_STEADY, since activate or connect may not be interruptible.
                        if (!transitionThread.isInterrupted())
                            transitionThread.interrupt();
                    }
                    try
                    {
                        Thread.sleep(interruptionRetryTimeout);
                    } catch (InterruptedException e) {
                        // Well... nothing to do
                        break;
                    }
                }
            }
            synchronized (crd)
            {
                // The request flag is cleared here so the next activation is not cancelled at
                // once.
                crd.setState(ConnectorRuntimeDescriptor.STATE_DEACTIVATING);
                crd.setDeactivationRequired(false);
            }
            deactivate();
            synchronized (crd)
            {
                crd.setState(ConnectorRuntimeDescriptor.STATE_STEADY);
            }
            return;
        }
    }

    /** Number of retries to interrupt thread */
    private int interruptionRetries = DEFAULT_INTERRUPTION_RETRIES;

    /** Timeout to interrupt thread */
    private int interruptionRetryTimeout = DEFAULT_INTERRUPTION_RETRY_TIMEOUT;

    /** Flag that indicates interruption is requested */
    private boolean interruptionRequired = false;    

    /** Action */
    private int action;

    /** Runtime data of connector which thread should process */
    private ConnectorRuntimeDescriptor crd;

    /** Number of attempts to activate connector */
    private int activationRetries;

    /** Timeout between consecutive attemtps to activate connector, ms */    
    private int activationRetryTimeout;

    /** Number of attempts to connect */    
    private int connectionRetries;

    /** Timeout between consecutive attemtps to connect, ms */
    private int connectionRetryTimeout;
    
    /** CallRequest of the connection to be connected due to incoming connection attempt */
    private CallRequest callRequest;

    /** This class logger */
    protected final static Logger logger = Logger.getLogger("CS." + ConnectorStateTransitionThread.class.getSimpleName());
}
