package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.remote.client.RemoteServerListener;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Thread for event notifications.
 * This approach allows to deliver event not synchronously
 */
class RemoteServerEventNotificationThread extends Thread {

	public static final String THREAD_NAME = "RemoteServerEventNotificationThread";
	private Vector eventQueue = new Vector();
	private boolean completed = false;

	// Logging
	private static final Logger logger = Logger.getLogger(RemoteServerEventNotificationThread.class.getName());

	/**
	 * The listener to which all events are dispatching
	 */
	private RemoteServerListener listener;


	/**
	 * Creates a new <code>RemoteServerEventNotificationThread</code> for a 
	 * specified listener.
	 * @param listener RemoteServerListener instance
	 */
	public RemoteServerEventNotificationThread(RemoteServerListener listener) {
		super(THREAD_NAME);
		this.listener = listener;
	}

	/**
	 * Gets the listener for this thread.
	 * @return RemoteServerListener
	 */
	public RemoteServerListener getListener() {
		return listener;
	}

	/**
	 * Adds an event to the event queue.
	 * @param event RemoteServerEvent
	 */
	public synchronized void addEvent(RemoteServerEvent event) {
		synchronized(eventQueue) {
			eventQueue.add(event);
		}

		// Notify that a new event has been pushed into queue
		notify();
	}

	/**
	 * Reads the queue and clears it.
	 * @return null if interrupted or shut down, otherwise array of collected events
	 */
	private synchronized RemoteServerEvent[] readQueuedEvents() {
		while(eventQueue.size()==0) {
			if(completed)
				return null;
			try {
				wait();
				if(completed)
					return null;
			} catch (InterruptedException e) {
				// thread has been interrupted so return appropriate value
				return null;
			}
		}

		RemoteServerEvent eventList[] = null;
		synchronized(eventQueue) {
			int size = eventQueue.size();
			eventList = new RemoteServerEvent[size];
			eventQueue.toArray(eventList);
			eventQueue.removeAllElements();
		}

		return eventList;
	}


	/**
	 * Dispatches all events from queue
	 */
	public void run() {
		while(!completed && !isInterrupted()) {

			RemoteServerEvent events[] = readQueuedEvents();
			if(events==null)
				return;

			if(events.length>1) {
				try {
					listener.onEventBulk(events);
				} catch(Exception e) {
					logger.warning(e.getMessage());
				}
			} else {

				for(int i=0; i<events.length; i++) {
					try {

						int eventId = events[i].getId();
						switch(eventId) {

						case 7:
							listener.onConnectorAdded(events[i]);
							break;
						case 8:
							listener.onConnectorUpdated(events[i]);
							break;
						case 9:
							listener.onConnectorRemoved(events[i]);
							break;
						case 14:
							listener.onConnectorStartedConnection(events[i]);
							break;
						case 3:
							listener.onConnectorConnected(events[i]);
							break;
						case 1:
							listener.onConnectorStartedActivation(events[i]);
							break;
						case 2:
							listener.onConnectorActivated(events[i]);
							break;
						case 4:
							listener.onConnectorDisconnected(events[i]);
							break;
						case 5:
							listener.onConnectorClosed(events[i]);
							break;
						case 6:
							listener.onErrorOccured(events[i]);
							break;
						case 10:
							listener.onConfigurationUpdated(events[i]);
							break;
						case 11:
							listener.onApplicationStarted(events[i]);
							break;
						case 13:
							listener.onApplicationCompleted(events[i]);
							break;
						case 12:
							listener.onApplicationStatusUpdated(events[i]);
							break;
						default:
							throw new IllegalArgumentException("Wrong event passed, id=" + eventId);
						}

					} catch(Exception ex) {
						logger.warning(ex.getMessage());
					}

				} // end of for
			} // end of else
		} // end of while
	}

	/**
	 * Finish thread execution
	 */
	public synchronized void shutdown() {
		completed = true;

		// notify that shutdown is required
		notify();
	}

}
