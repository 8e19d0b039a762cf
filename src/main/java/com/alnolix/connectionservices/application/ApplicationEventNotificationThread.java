package com.alnolix.connectionservices.application;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Delivers queued application events to a single listener
 */

class ApplicationEventNotificationThread extends Thread
{
    public static final String THREAD_NAME = "ApplicationEventNotificationThread";
    
    private Vector<ApplicationEvent> eventQueue = new Vector<ApplicationEvent>();
    private ApplicationListener listener;
    private boolean completed = false;
    
    private static final Logger logger = Logger.getLogger (ApplicationEventNotificationThread.class.getName());

    /**
     * Create a new instance of ApplicationEventNotificationThread
     *
     * @param listener The corresponding listener
     */
    public ApplicationEventNotificationThread(ApplicationListener listener) {
        super(THREAD_NAME);
        this.listener = listener;
    }

    /**
     * Return listener's information
     * 
     * @return The listener
     */
    public ApplicationListener getListener() {
        return listener;
    }

    /**
     * Add an event
     *
     * @param event The corresponding event
     */
    public synchronized void addEvent(ApplicationEvent event) {
        synchronized (eventQueue) {
            eventQueue.add(event);
        }
        // Holding the thread's own monitor is required to wake readQueuedEvents, which waits on
        // it.
        notify();
    }

    /**
     * Wait for and fetch all queued events
     *
     * @return a list of events, or null when the thread is shut down or interrupted
     */
    private synchronized ApplicationEvent[] readQueuedEvents() {
        while(eventQueue.size() == 0) {
            if(completed) {
                return null;
            }
            try {
                wait();
                // Checked before waiting and after waking, so shutdown returns null even if no
                // events came.
                if(completed) {
                    return null;
                }
            } catch (InterruptedException e) {
                return null;
            }
        }

        ApplicationEvent[] events = null;
        synchronized (eventQueue) {
            int size = eventQueue.size();
            events = new ApplicationEvent[size];
            // The whole queue is taken in one batch, so events queued during delivery go to the
            // next round.
            eventQueue.toArray(events);
            eventQueue.removeAllElements();
        }
        return events;
    }

    /**
     * Dispatch queued events to the listener until shut down
     *
     */
    public void run() {
        while(!completed && !isInterrupted()) {
            ApplicationEvent[] events = readQueuedEvents();
            if(events == null) {
                return;
            }
            for(int i=0; i < events.length; i++) {
                try {
                    switch(events[i].getId()) {
                        case ApplicationEvent.EVENT_STARTED:
                            listener.onApplicationStarted(events[i]);
                            break;
                        case ApplicationEvent.EVENT_STATUSUPDATED:
                            listener.onApplicationStatusUpdated(events[i]);
                            break;
                        case ApplicationEvent.EVENT_COMPLETED:
                            listener.onApplicationCompleted(events[i]);
                            break;
                    }
                } catch (Exception e) {
                    logger.warning(e.getMessage());
                }
            }
        }
    }
    
    /**
     * stop the thread
     *
     */
    public synchronized void shutdown() {
        completed = true;
        notify();
    }
}
