package com.alnolix.connectionservices.server;

import com.alnolix.connectionservices.application.Application;
import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.MultiConnectedAbstractConnector;
import com.alnolix.connectionservices.connector.SingleConnectedAbstractConnector;

import java.util.Vector;

/**
 * Class that holds runtime information for connector
 */
class ConnectorRuntimeDescriptor {
    /** The connector runtime is idle */
    static final int STATE_STEADY = 0;
    /** The connector is running activation procedure */
    static final int STATE_ACTIVATING = 1;
    /** The connector is running deactivation procedure */
    static final int STATE_DEACTIVATING = 2;
    /** The connector is running connection procedure */
    static final int STATE_CONNECTING = 3;

    /**
     * @param active If connector is active or not
     * @param removable If connector can be removed
     * @param resetable If connector can be reset
     */
    ConnectorRuntimeDescriptor(AbstractConnector connector, boolean active, boolean removable, boolean resetable)
            throws IllegalArgumentException {
        // A null connector is rejected because isAvailable and the transition thread dereference
        // it without checks.
        if (connector == null)
            throw new IllegalArgumentException("Connector cannot be null");
        this.connector = connector;
        this.active = active;
        this.removable = removable;
        this.resetable = resetable;
    }

    /**
     * Constructor with default values for some parameters
     */
    ConnectorRuntimeDescriptor(AbstractConnector connector) {
        // A new descriptor starts inactive, not removable and not resetable.
        this(connector, false, false, false);
    }

    /**
     * @return Connector
     */
    public AbstractConnector getConnector() {
        return connector;
    }

    /**
     * @return State of connector runtime
     */
    int getState() {
        return state;
    }

    /**
     * @param state State of connector runtime
     */
    void setState(int state) {
        this.state = state;
    }

    /**
     * @return true if connector is set to active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @param active true if connector is set to active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return Thread that runs activation/connection/deactivation procedure
     */
    Thread getStateTransitionThread() {
        return stateTransitionThread;
    }

    /**
     * @param stateTransitionThread Thread that runs activation/connection/deactivation procedure
     */
    void setStateTransitionThread(Thread stateTransitionThread) {
        this.stateTransitionThread = stateTransitionThread;
    }

    /**
     * @return true if deactivation procedure requested
     */
    boolean isDeactivationRequired() {
        return deactivationRequired;
    }

    /**
     * @param deactivationRequired true if deactivation procedure is requested
     */
    void setDeactivationRequired(boolean deactivationRequired) {
        this.deactivationRequired = deactivationRequired;
    }

    /**
     * @return true if connector is used by some application(s)
     */
    boolean isInUse() {
        // Reads the vector size without the lock on applications; Vector.size is itself
        // synchronized.
        if (applications.size() > 0)
            return true;
        return false;
    }

    /**
     * @return true if connector is available and ready to accept connection
     */
    boolean isAvailable() {
        // A multi-connection connector is available while active and below its connection limit. A
        // single-connection connector must be active, idle at the connector level, in STATE_STEADY
        // and unused by any application. Example: with a limit of 4 and 3 connections, a multi
        // connector is available; with 4 it is not.
        return connector.isActive()
        && ((connector instanceof MultiConnectedAbstractConnector &&
                connector.getConnectionCount() < ((MultiConnectedAbstractConnector)connector).getMaxConnections())
            || (connector instanceof SingleConnectedAbstractConnector) && !connector.isConnected() &&
                !connector.isConnecting() && !((SingleConnectedAbstractConnector)connector).isDisconnecting() &&
                state == STATE_STEADY && !isInUse());
    }

    /**
     * @return true if connector can be reset
     */
    boolean isResetable() {
        return resetable;
    }

    /**
     * @param resetable true if connector can be reset
     */
    void setResetable(boolean resetable) {
        this.resetable = resetable;
    }

    /**
     * @return true if connector can be removed
     */
    boolean isRemovable() {
        return removable;
    }

    /**
     * @param removable true if connector can be removed
     */
    void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /**
     * @return Number of consequent attempts to negotiate two apps if connection occurs
     */
    int getAppNegotiationAttemptCounter() {
        // Not volatile, unlike the other fields, so callers on different threads need their own
        // synchronization.
        return appNegotiationAttemptCounter;
    }

    /**
     * @param appNegotiationAttemptCounter Number of consequent attempts to negotiate two apps if connection occurs
     */
    void setAppNegotiationAttemptCounter(int appNegotiationAttemptCounter) {
        this.appNegotiationAttemptCounter = appNegotiationAttemptCounter;
    }

    /**
     * @param application Connector application
     */
    void addApplication(Application application) {
        // Locks the vector so that getApplications takes a consistent snapshot between size and
        // toArray.
        synchronized (applications) {
            applications.add(application);
        }
    }

    /**
     * @return Array of server applications
     */
    Application[] getApplications() {
        synchronized (applications) {
            // Returns a copy; callers may iterate it while applications are added or removed.
            Application[] apps = new Application[applications.size()];
            applications.toArray(apps);
            return apps;
        }
    }

    /**
     * @param application Connector application
     */
    void removeApplication(Application application) {
        synchronized (applications) {
            applications.remove(application);
        }
    }

    /**
     * Removes all applications
     */
    void removeAllApplications() {
        synchronized (applications) {
            applications.removeAllElements();
        }
    }

    /** Connector */
    private AbstractConnector connector;
    /** State of connector runtime */
    private volatile int state = STATE_STEADY;
    /** Is connector set to active or not */
    private volatile boolean active;
    /** Is connector removable or not */
    private volatile boolean removable;
    /** Is connector resetable (supports reset function) or not */
    private volatile boolean resetable;
    /** Number of consequent attempts to negotiate two apps if connection occurs */
    private int appNegotiationAttemptCounter = 0;
    /** Applications that use connector */
    private volatile Vector<Application> applications = new Vector<Application>();
    /** Thread that runs activation/connection/deactivation procedure */
    private volatile Thread stateTransitionThread;
    /** Flag that indicates deactivation procedure is requested */
    private volatile boolean deactivationRequired = false;
}
