package com.alnolix.connectionservices.server;

import com.alnolix.connectionservices.application.Application;
import com.alnolix.connectionservices.connector.AbstractConnector;
import com.alnolix.connectionservices.connector.CallRequest;
import com.alnolix.connectionservices.connector.Connector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Requests connectors from ConnectorManager and applies them for
 * processing call requests.
 */
public class CallProcessor {
    /**
     * Self-reference so the anonymous listener and the inner thread can pass this processor as the
     * event source.
     */
    private CallProcessor callProcessor = this;

    private ConnectorManager connectorManager;
    /**
     * Keyed by CallRequest, so a request's equals and hashCode decide what counts as a duplicate;
     * Hashtable rejects null keys and values.
     */
    private Hashtable<CallRequest, CallDescriptor> callDescriptors;

    /**
     * Creates a CallProcessor.
     * @param connectorManager a ConnectorManager instance
     *        that controls connectors for this CallProcessor instance.
     */
    public CallProcessor(ConnectorManager connectorManager) {
       this.connectorManager = connectorManager;
       callDescriptors = new Hashtable<CallRequest, CallDescriptor>();
       // The listener is registered in the constructor, so events from the manager can arrive
       // before the constructor returns.
       createServerListener();
    }

    /**
     * Creates a ServerListener and adds it to ConnectorManager.
     * The listener provides tracking of connector activity
     * and completion of call requests.
     */ 
    private void createServerListener() {
        connectorManager.addServerListener(new ServerAdapter() {
            // Connector activated. Set initial call request state.
            public void onConnectorActivated(ServerEvent event) {                
                String name = event.getConnector().getName();
                // Works on a snapshot array, so descriptors removed while iterating do not disturb
                // the loop.
                CallDescriptor[] callDescriptors = getConnectorCallDescriptors(name);
                for (int i = 0; i < callDescriptors.length; i++) {
                    callDescriptors[i].setState(CallDescriptor.STATE_CONNECTOR_ACTIVATED);
                }
            }

            // Connector has connected with destination.
            // Set call request state.
            public void onConnectorConnected(ServerEvent event) {
                CallRequest callRequest = event.getCallRequest();
                if (callRequest != null) {
                    CallDescriptor callDescriptor = getCallDescriptor(callRequest);
                    if (callDescriptor != null) {
                        callDescriptor.setState(CallDescriptor.STATE_CONNECTOR_CONNECTED);
                    }
                }
            }

            // Connector has disconnected from destination.
            // Supply call request results.
            public void onConnectorDisconnected(ServerEvent event) {
                CallRequest callRequest = event.getCallRequest();
                if (callRequest != null) {
                    CallDescriptor callDescriptor = getCallDescriptor(callRequest);
                    if (callDescriptor != null) {
                        // A disconnect after the application has started is not reported here; the
                        // outcome is left to onApplicationCompleted. The descriptor is kept in the
                        // table in both cases.
                        if (callDescriptor.getState() != CallDescriptor.STATE_APP_STARTED) {
                            callDescriptor.getListener().onCallFailed(
                                new CallProcessorEvent(callProcessor, callDescriptor.getConnectorName(), callRequest));
                        }
                    }
                }
            }
            
            // Connector closed. Supply call request results.
            public void onConnectorClosed(ServerEvent event) {                
                String name = event.getConnector().getName();
                // A snapshot is needed here because removeCallRequest inside the loop changes the
                // table.
                CallDescriptor[] callDescriptors = getConnectorCallDescriptors(name);
                for (int i = 0; i < callDescriptors.length; i++) {
                    CallRequest callRequest = callDescriptors[i].getCallRequest();
                    callDescriptors[i].getListener().onResourceUnavailable(
                        new CallProcessorEvent(callProcessor, name, callRequest));
                    removeCallRequest(callRequest);
                }
            }

            // Set call request state.
            public void onApplicationStarted(ServerEvent event) {
                CallRequest callRequest = event.getCallRequest();
                if (callRequest != null) {
                    CallDescriptor callDescriptor = getCallDescriptor(callRequest);
                    if (callDescriptor != null) {
                        callDescriptor.setState(CallDescriptor.STATE_APP_STARTED);
                    }
                }
            }

            // Draws appropriate conclusions basing on the value
            // of the application exit code.
            // Supplies call request result.
            public void onApplicationCompleted(ServerEvent event) {
                Connector connector = event.getConnector();
                if (connector != null) {
                    String name = connector.getName();
                    CallRequest callRequest = event.getCallRequest();
                    if (callRequest != null) {
                        CallDescriptor callDescriptor = getCallDescriptor(callRequest);
                        if (callDescriptor != null) {
                            int exitCode = event.getAppExitCode();
                            CallProcessorListener listener = callDescriptor.getListener();
                            CallProcessorEvent cpEvent = new CallProcessorEvent(callProcessor, name, callRequest);
                            // Exit codes other than -3, -2, -1 and 0 notify the listener of
                            // nothing, yet the request is still removed below.
                            switch (exitCode) {
                                case Application.EXITCODE_NOTCONNECTED:
                                    listener.onDestinationUnavailable(cpEvent);
                                    break;
                                case Application.EXITCODE_ABORT:
                                case Application.EXITCODE_FAILURE:
                                    listener.onCallFailed(cpEvent);
                                    break;
                                case Application.EXITCODE_SUCCESS:
                                    listener.onCallCompleted(cpEvent);
                                    break;
                            }                            
                        }
                        // Runs even when no descriptor was found, so a completed request never
                        // stays registered.
                        removeCallRequest(callRequest);
                    }
                }                
            }

            // Draws appropriate conclusions basing on the value
            // of call state.
            // Supplies call request result.
            public void onErrorOccured(ServerEvent event) {
                Connector connector = event.getConnector();
                // Events without a connector concern the server as a whole and are ignored here.
                if (connector == null) // do not process event on server level 
                    return;

                String name = connector.getName();
                CallRequest connectorCallRequest = event.getCallRequest(); // may be null
                CallDescriptor[] callDescriptors = getConnectorCallDescriptors(name);
                for (int i = 0; i < callDescriptors.length; i++) {
                    CallRequest callRequest = callDescriptors[i].getCallRequest();
                    CallProcessorListener listener = callDescriptors[i].getListener();
                    CallProcessorEvent cpEvent = new CallProcessorEvent(callProcessor, name, callRequest);
                    int state = callDescriptors[i].getState();
                    // A descriptor still unprocessed when its connector reports an error means
                    // activation failed, so every such request on that connector is dropped,
                    // whatever request the event names.
                    if (state == CallDescriptor.STATE_UNPROCESSED) {
                        // connector activation error
                        listener.onResourceUnavailable(cpEvent);
                        removeCallRequest(callRequest);
                    } else if (connectorCallRequest != null && connectorCallRequest.equals(callRequest)) {
                        switch (state) {
                            case CallDescriptor.STATE_CONNECTOR_ACTIVATED:
                                listener.onDestinationUnavailable(cpEvent);
                                break;
                            case CallDescriptor.STATE_CONNECTOR_CONNECTED:
                            // CONNECTOR_CONNECTED and APP_STARTED both report a failed call;
                            // APP_COMPLETED matches no case and is only removed.
                            case CallDescriptor.STATE_APP_STARTED:
                                listener.onCallFailed(cpEvent);
                                break;
                        }
                        removeCallRequest(connectorCallRequest);
                    }
                }
            }
        });
    }

    private void addCallDescriptor(CallDescriptor callDescriptor) {
        CallRequest callRequest = callDescriptor.getCallRequest();
        // Only the first descriptor for a request is kept; a later one with an equal request is
        // ignored.
        if (!callDescriptors.containsKey(callRequest)) {
            callDescriptors.put(callRequest, callDescriptor);
        }
    }

    private boolean contains(CallRequest callRequest) {
        return callDescriptors.containsKey(callRequest);
    }

    private CallDescriptor getCallDescriptor(CallRequest callRequest) {
        return callDescriptors.get(callRequest);
    }

    // Collects the descriptors of the given connector while holding the table's lock.
    private CallDescriptor[] getConnectorCallDescriptors(String name) {
        CallDescriptor[] callDescriptors;
        synchronized (this.callDescriptors) {
            Vector<CallDescriptor> bufCollection = new Vector<CallDescriptor>();
            Enumeration<CallDescriptor> elements = this.callDescriptors.elements();
            while (elements.hasMoreElements()) {
                CallDescriptor descr = elements.nextElement();
                if (descr.getConnectorName().equals(name)) {
                    bufCollection.add(descr);
                }
            }
            callDescriptors = new CallDescriptor[bufCollection.size()];
            bufCollection.toArray(callDescriptors);
        }
        return callDescriptors;
    }

    /**
     * Removing an absent request does nothing, so several handlers may remove the same request.
     */
    private void removeCallRequest(CallRequest callRequest) {
        callDescriptors.remove(callRequest);
    }

    private boolean isResourceConnector(String resourceName) {
        return (connectorManager.getConnector(resourceName) != null);
    }

    private boolean isResourceConnectorGroup(String resourceName) {
        return (connectorManager.getConnectorGroupManager().getConnectorGroup(resourceName) != null);
    }

    /**
     * Finds the first available connector of the specified connectorGroupName that
     * supports specified destination (phone number, host name/IP address, etc.).
     * Returns null if no available connectors have been found.
     * @param connectorGroupName a name of the connector group
     * @param destination an argument to pass to isDestinationValid()
     *        method of each connector
     * @return name of the first supporting available connector in the group.
     */ 
    public String findFirstAvailableConnector(String connectorGroupName, String destination) {
        // Group members are tried in the group's name order, which is sorted because
        // ConnectorGroup stores names in a TreeSet.
        ConnectorGroup group = connectorManager.getConnectorGroupManager().getConnectorGroup(connectorGroupName);
        if (group != null) {
            String[] names = group.getConnectorNames();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    // A connector removed between the lookup and the checks may throw; it is
                    // skipped and the next name is tried.
                    try { // try is for the case if connector has just been removed
                        Connector connector = connectorManager.getConnector(names[i]);
                        if (connector != null) {
                            if (isConnectorAvailable(names[i]) && connector.isDestinationValid(destination)) {
                                return names[i];
                            }
                        }
                    } catch (Exception e) { 
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true if the specified connector is available
     * and is a client.
     * @param name a name of the connector
     * @return true if the specified connector is available
     * and is a client.
     * @exception IllegalArgumentException if the specified connector is not registered
     * @see ConnectorManager#isConnectorAvailable(String)
     */
    public boolean isConnectorAvailable(String name) throws IllegalArgumentException {
        // Availability is checked first, so getConnector is reached only when the manager calls
        // the connector available.
        return connectorManager.isConnectorAvailable(name)
                && connectorManager.getConnector(name).isClient();
    }
    
    /**
     * Starts processing the specified call request.
     * @param resourceName name of resource (connector or connector group).
     * @param callRequest an instance of the CallRequest to process.
     * @param listener an object to notify of call request results.
     * @throws CommResourceNotFoundException if specified comm resource does not exist.
     * @throws CommResourceUnavailableException if specified connector
     *         is disabled or not active, or the connector group contains
     *         no active available connector at the moment of invocation.
     * @throws CallRequestAlreadyExistsException if specified call request
     *         is currently being handled
     */ 
    public synchronized void process(String resourceName, CallRequest callRequest, CallProcessorListener listener)
            throws CallRequestAlreadyExistsException, CommResourceUnavailableException {
        // Checking and adding are one step, so of two threads sending an equal request at once
        // only one gets past this check.
        if (contains(callRequest)) {
            throw new CallRequestAlreadyExistsException(callRequest);
        }
        String connectorName = null;
        try { // try is for the case if resource has just been removed         
            if (isResourceConnector(resourceName)) {
                if (!isConnectorAvailable(resourceName)) {
                    throw new CommResourceUnavailableException(resourceName);
                }
                connectorName = resourceName;
            } else if (isResourceConnectorGroup(resourceName)) {            
                connectorName = findFirstAvailableConnector(resourceName, callRequest.getDestination());
                if (connectorName == null) { // no active connector in the group
                    throw new CommResourceUnavailableException(resourceName);
                }
            } else { // no such resource
                // CommResourceNotFoundException is a subclass of CommResourceUnavailableException,
                // so the declared throws clause covers it.
                throw new CommResourceNotFoundException(resourceName);
            }
        } catch (IllegalArgumentException e) {
            throw new CommResourceNotFoundException(resourceName);
        }        
        CallDescriptor callDescriptor = new CallDescriptor(connectorName, callRequest, listener);
        addCallDescriptor(callDescriptor);
        // The call runs on its own thread; process returns as soon as the thread starts, and all
        // results reach the listener through callbacks.
        CallServingThread thread = new CallServingThread(callDescriptor);
        thread.start();
    }

    /**
     * The states rise in order from UNPROCESSED to APP_COMPLETED; the event handlers in
     * createServerListener compare against these values.
     */
    private class CallDescriptor {
        public static final int STATE_UNPROCESSED = 0;
        public static final int STATE_CONNECTOR_ACTIVATED = 1;
        public static final int STATE_CONNECTOR_CONNECTED = 2;
        public static final int STATE_APP_STARTED = 3;
        public static final int STATE_APP_COMPLETED = 4;
        
        private String connectorName;
        private CallRequest callRequest;
        private CallProcessorListener listener;
        private int state;

        public CallDescriptor(String connectorName, CallRequest callRequest, CallProcessorListener listener) {
            this.connectorName = connectorName;
            this.callRequest = callRequest;
            this.listener = listener;
            state = STATE_UNPROCESSED;
        }

        public String getConnectorName() {
            return connectorName;
        }

        public CallRequest getCallRequest() {
            return callRequest;
        }

        public CallProcessorListener getListener() {
            return listener;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    private class CallServingThread extends Thread {
        private CallDescriptor callDescriptor;
        
        public CallServingThread(CallDescriptor descriptor) {
            super("CallServingThread");
            callDescriptor = descriptor;
        }

        public void run() {
            String name = callDescriptor.getConnectorName();
            CallRequest callRequest = callDescriptor.getCallRequest();
            CallProcessorListener listener = callDescriptor.getListener();
            CallProcessorEvent event = new CallProcessorEvent(callProcessor, name, callRequest);
            // Runtime state 0 means idle. Any other value, or a missing descriptor, sends the
            // request to onResourceUnavailable without making a call.
            ConnectorRuntimeDescriptor crd = connectorManager.getConnectors().get(name);
            // runtime state 0 means the connector is idle; it is checked and claimed in one step
            // under the crd lock, so a second call at once finds it busy
            boolean idle = false;
            if (crd != null) {
                synchronized (crd) {
                    idle = crd.getState() == ConnectorRuntimeDescriptor.STATE_STEADY;
                    if (idle) {
                        // Records this thread as the one driving the connector's state changes
                        // until the call finishes.
                        crd.setStateTransitionThread(Thread.currentThread());
                        crd.setState(crd.getConnector().isActive() ? ConnectorRuntimeDescriptor.STATE_CONNECTING : ConnectorRuntimeDescriptor.STATE_ACTIVATING);
                    }
                }
            }
            if (idle) {
                AbstractConnector connector = crd.getConnector();
                if (!connector.isActive()) {
                    synchronized (crd) {
                        crd.setState(ConnectorRuntimeDescriptor.STATE_ACTIVATING);
                    }
                    // The previous activable flag is saved so activation can be forced now and the
                    // flag restored afterwards in finally.
                    boolean activable = connector.isActivable();
                    if (!activable) {
                        connector.setActivable(true);
                    }
                    try {
                        connector.activate();
                    } catch (Exception e) {
                        synchronized (crd) {
                            crd.setState(ConnectorRuntimeDescriptor.STATE_STEADY);
                            crd.setStateTransitionThread(null);
                        }
                        // When activation fails, the request is neither reported nor removed here;
                        // the connector's error event, through onErrorOccured, is expected to do
                        // both.
                        return;
                    } finally {
                        connector.setActivable(activable);
                    }
                } else {
                    // An already active connector skips activation, so this state is set directly;
                    // otherwise onConnectorActivated sets it.
                    callDescriptor.setState(CallDescriptor.STATE_CONNECTOR_ACTIVATED);
                }
                // Unlike the other state changes, this one is made without locking crd.
                crd.setState(ConnectorRuntimeDescriptor.STATE_CONNECTING);
                try {
                    // Call outcomes arrive through the server listener events, so exceptions from
                    // connect are dropped here.
                    connector.connect(callRequest);
                } catch (Exception e) {
                }
                // The connector goes back to idle and the transition thread is cleared whether or
                // not connect succeeded.
                synchronized (crd) {
                    crd.setState(ConnectorRuntimeDescriptor.STATE_STEADY);
                    crd.setStateTransitionThread(null);
                }
            } else { // Connector removed or not idle
                listener.onResourceUnavailable(event);
                removeCallRequest(callRequest);
            }
        }
    }
}
