package com.alnolix.connectionservices.server;

import java.util.Vector;

/**
 * This class is responsible for dispatching all CS server events.
 * For each client it is created separate server event listener.
 *
 */
public class ServerEventDispatcher {
    /**
     * Contains event listeners.
     */
    private Vector<ServerEventNotificationThread> eventNotifiers;

    /**
     * Initializes a newly created {@link ServerEventDispatcher} object.
     * 
     */
    public ServerEventDispatcher() {
        // One notification thread per registered listener is kept here, so each listener receives
        // events on its own thread and a slow listener does not hold up the others.
        eventNotifiers = new Vector<ServerEventNotificationThread>();
    }

    /**
     * Add server event listener.
     * 
     * @param listener
     *            adding server listener
     */
    public void addServerListener(final ServerListener listener) {
        // Listeners are matched by identity, so adding the same listener twice is ignored. The
        // check and the add are done under one lock.
        synchronized (eventNotifiers) {
            if (!contains(listener)) {
                ServerEventNotificationThread notifier = new ServerEventNotificationThread(listener);
                eventNotifiers.add(notifier);
                // The thread is started only after it is in the list, so events dispatched from then
                // on also reach this listener.
                notifier.start();
            }
        }
    }

    /**
     * Checks whether listener is contained in the list of listeners.
     * 
     * @param listener
     *            subject listener.
     * @return true if listener is contained in list, false otherwise.
     */
    public boolean contains(final ServerListener listener) {
        synchronized (eventNotifiers) {
            ServerEventNotificationThread notifier;
            int size = eventNotifiers.size();
            for (int i = 0; i < size; i++) {
                notifier = eventNotifiers.get(i);
                // The comparison is by reference, not equals(), so two equal but distinct
                // listeners count as different.
                if (listener == notifier.getListener()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes server event listener.
     * 
     * @param listener
     *            server listener to remove
     */
    public void removeServerListener(final ServerListener listener) {
        synchronized (eventNotifiers) {
            ServerEventNotificationThread notifier;
            int size = eventNotifiers.size();
            for (int i = 0; i < size; i++) {
                notifier = eventNotifiers.get(i);
                if (listener == notifier.getListener()) {
                    // shutdown() lets the thread finish the batch it is delivering before it
                    // exits. Events still queued for it are dropped.
                    notifier.shutdown();
                    eventNotifiers.remove(notifier);
                    return;
                }
            }
        }
    }

    /**
     * Removes all server event listeners.
     * 
     */
    public void removeAllServerListeners() {
        synchronized (eventNotifiers) {
            ServerEventNotificationThread notifier;
            int size = eventNotifiers.size();
            for (int i = 0; i < size; i++) {
                notifier = eventNotifiers.get(i);
                // interrupt() ends a thread that is waiting for events. A thread in the middle of
                // a batch stops once it returns to its loop check.
                notifier.interrupt();
            }
            eventNotifiers.removeAllElements();
        }
    }

    /**
     * Adds particular event to all event listeners' queue.
     * 
     * @param event
     *            particular server event
     */
    public void dispatchEvent(final ServerEvent event) {
        synchronized (eventNotifiers) {
            ServerEventNotificationThread notifier;
            int size = eventNotifiers.size();
            for (int i = 0; i < size; i++) {
                notifier = eventNotifiers.get(i);
                // This only queues the event. Delivery happens later on each listener's own
                // thread, so dispatchEvent never blocks on a listener.
                notifier.addEvent(event);
            }
        }
    }
}
