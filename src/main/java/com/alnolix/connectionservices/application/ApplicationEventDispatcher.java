package com.alnolix.connectionservices.application;

import java.util.Vector;

/**
 *
 *
 * Manage all application lifecycle events
 *
 */
 
public class ApplicationEventDispatcher
{
    /**
     * One notification thread per listener, so a slow listener does not delay the others.
     */
    private Vector<ApplicationEventNotificationThread> eventNotifiers = new Vector<ApplicationEventNotificationThread>();
    
    /**
     * add a new application listener
     *
     * @param listener the listener as ApplicationListener
     */
    public void addApplicationListener(ApplicationListener listener) {
        // Duplicates are judged by identity; adding the same listener twice starts only one
        // thread. The check and the add are under one lock.
        synchronized(eventNotifiers) {
            if (!contains(listener)) {
                ApplicationEventNotificationThread notifier = 
                   new ApplicationEventNotificationThread(listener);
                eventNotifiers.add(notifier);
                notifier.start();
            }
        }
    }
    
    /**
     * Check if a listener already exists
     *
     * @param listener The listener
     * @return <strong>true</strong> if listener exsits, <strong>false</strong> otherwise
     */
    public boolean contains(ApplicationListener listener) {
        synchronized(eventNotifiers) {
            int size = eventNotifiers.size();
            for(int i = 0; i < size; i++) {
                ApplicationEventNotificationThread notifier = eventNotifiers.get(i);
                if(listener == notifier.getListener()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Remove a listener
     *
     * @param listener corresponding listener
     */
    public void removeApplicationListener(ApplicationListener listener) {
        synchronized(eventNotifiers) {
            int size = eventNotifiers.size();
            for(int i = 0; i < size; i++) {
                ApplicationEventNotificationThread notifier = eventNotifiers.get(i);
                if(listener == notifier.getListener()) {
                    // Stops the thread before removing it; events still queued may not be
                    // delivered.
                    notifier.shutdown();
                    eventNotifiers.remove(notifier);
                    return;
                }
            }
        }
    }
    
    /**
     * remove all application listeners
     *
     */
    public void removeAllApplicationListeners() {
        synchronized(eventNotifiers) {
            int size = eventNotifiers.size();
            for(int i = 0; i < size; i++) {
                ApplicationEventNotificationThread notifier = eventNotifiers.get(i);
                // Interrupting makes the wait return null, so the thread ends without running the
                // rest of its queue.
                notifier.interrupt();
            }
            eventNotifiers.removeAllElements();
        }
    }
    
    /**
     * Alert event to all listeners
     *
     * @param event Corresponding event
     */
    public void dispatchEvent(ApplicationEvent event) {
        synchronized (eventNotifiers) {
            int size = eventNotifiers.size();
            for(int i = 0; i < size; i++) {
                ApplicationEventNotificationThread notifier = eventNotifiers.get(i);
                // Only queues the event, so it returns at once and every listener receives events
                // in the order sent.
                notifier.addEvent(event);
            }
        }
    }
    
}
