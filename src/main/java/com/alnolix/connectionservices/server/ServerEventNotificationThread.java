package com.alnolix.connectionservices.server;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * The class is responsible for notifying server listeners.
 *
 */
class ServerEventNotificationThread extends Thread {
    /**
     * Name given to the notification thread.
     */
    public static final String THREAD_NAME = "ServerEventNotificationThread";

    /**
     * Client listener.
     */
    private ServerListener listener;

    /**
     * Internal queue of events.
     */
    private Vector<ServerEvent> eventQueue;

    /**
     * The flag that indicates whether thread should be finished.
     */
    private boolean completed;
    /**
     * Any exception thrown by a listener, or by an unknown event id, is logged here as a warning
     * and does not stop the thread.
     */
    private static final Logger logger = Logger.getLogger(ServerEventNotificationThread.class.getName());

    /**
     * Initializes a newly created {@link ServerEventNotificationThread} object.
     * 
     * @param listener set the client listener
     */
    public ServerEventNotificationThread(final ServerListener listener) {
        super(THREAD_NAME);
        eventQueue = new Vector<ServerEvent>();
        completed = false;
        this.listener = listener;
    }

    public ServerListener getListener() {
        return listener;
    }

    /**
     * Adds certain event to the internal queue.
     * 
     * @param event
     *            particular server event
     */
    public synchronized void addEvent(final ServerEvent event) {
        synchronized (eventQueue) {
            eventQueue.add(event);
        }
        // notify() is called while holding this object's monitor, which is the same lock
        // readQueuedEvents waits on. That wakes the single waiting delivery thread.
        notify();
    }

    /**
     * Retrieves all queued per listener events.
     * 
     * @return set of queued events.
     */
    private synchronized ServerEvent[] readQueuedEvents() {
        // The loop guards against spurious wakeups. If the thread is woken with the queue still
        // empty, it waits again unless shutdown was requested.
        while (eventQueue.size() == 0) {
            if (completed) {
                return null;
            }
            try {
                wait();
                // The completed flag is checked before waiting and after a wakeup. When events are
                // already queued, the batch is returned even if shutdown was requested.
                if (completed) {
                    return null;
                }
            } catch (InterruptedException e) {
                return null;
            }
        }
        ServerEvent[] events = null;
        synchronized (eventQueue) {
            int size = eventQueue.size();
            events = new ServerEvent[size];
            eventQueue.toArray(events);
            // The whole queue is drained in one step, so events added during delivery form the
            // next batch and keep their order.
            eventQueue.removeAllElements();
        }
        return events;
    }

    /**
     * Sends all queued event out to client's event listener.
     */
    public void run() {
        while (!completed && !isInterrupted()) {
            ServerEvent[] events = readQueuedEvents();

            // A null batch means shutdown or interrupt, and the thread ends.
            if (events == null) {
                return;
            }

            for (int i = 0; i < events.length; i++) {
                try {
                    int eventId = events[i].getId();
                    // Event ids map to listener callbacks. Id 14 comes before 3 so that the order
                    // in which a connection is reported matches the lifecycle.
                    switch (eventId) {
                    case ServerEvent.EVENT_CONNECTORACTIVATING:
                        listener.onConnectorStartedActivation(events[i]);
                        break;
                    case ServerEvent.EVENT_CONNECTORACTIVATED:
                        listener.onConnectorActivated(events[i]);
                        break;
                    case ServerEvent.EVENT_CONNECTORCONNECTING:
                        listener.onConnectorStartedConnection(events[i]);
                        break;
                    case ServerEvent.EVENT_CONNECTORCONNECTED:
                        listener.onConnectorConnected(events[i]);
                        break;
                    case ServerEvent.EVENT_CONNECTORDISCONNECTED:
                        listener.onConnectorDisconnected(events[i]);
                        break;
                    case ServerEvent.EVENT_CONNECTORCLOSED:
                        listener.onConnectorClosed(events[i]);
                        break;
                    case ServerEvent.EVENT_ERROROCCURED:
                        listener.onErrorOccured(events[i]);
                        break;
                    case ServerEvent.EVENT_CONNECTORADDED:
                        listener.onConnectorAdded(events[i]);
                        break;
                    case ServerEvent.EVENT_CONNECTORUPDATED:
                        listener.onConnectorUpdated(events[i]);
                        break;
                    case ServerEvent.EVENT_CONNECTORREMOVED:
                        listener.onConnectorRemoved(events[i]);
                        break;
                    case ServerEvent.EVENT_CONFIGURATIONUPDATED:
                        listener.onConfigurationUpdated(events[i]);
                        break;
                    case ServerEvent.EVENT_APPLICATIONSTARTED:
                        listener.onApplicationStarted(events[i]);
                        break;
                    case ServerEvent.EVENT_APPLICATIONSTATUSUPDATED:
                        listener.onApplicationStatusUpdated(events[i]);
                        break;
                    case ServerEvent.EVENT_APPLICATIONCOMPLETED:
                        listener.onApplicationCompleted(events[i]);
                        break;
                    default:
                        // An unknown id is thrown and then caught below, so it only produces a
                        // warning and the rest of the batch is still delivered.
                        throw new IllegalArgumentException("Wrong event passed, id=" + eventId);
                    }
                } catch (Exception e) {
                    logger.warning(e.getMessage());
                }
            }
        }
    }

    /**
     * Shutdowns the thread.
     */
    public synchronized void shutdown() {
        completed = true;
        notify();
    }
}
