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
		// Called while the dispatcher holds its own lock, so this only appends and wakes the
		// worker. It never calls the listener.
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
		// The test loops so that a wakeup with an empty queue goes back to waiting. A non-empty
		// queue is returned even after shutdown, so a pending batch is still delivered once.
		while(eventQueue.size()==0) {
			if(completed)
				return null;
			try {
				// Waits on this thread's monitor, which both addEvent and shutdown notify.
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
			// Copying and clearing under one lock keeps an event from being lost or delivered
			// twice between the two steps.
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

			// Events that piled up while the listener was busy go out in one onEventBulk call. For
			// example, three queued events make one call, not three.
			if(events.length>1) {
				try {
					listener.onEventBulk(events);
				} catch(Exception e) {
					logger.warning(e.getMessage());
				}
			} else {

				for(int i=0; i<events.length; i++) {
					try {

						// Every exception is only logged, including the one for an unknown id, so
						// the thread keeps serving later events.
						int eventId = events[i].getId();
						switch(eventId) {

						case RemoteServerEvent.EVENT_CONNECTORADDED:
							listener.onConnectorAdded(events[i]);
							break;
						case RemoteServerEvent.EVENT_CONNECTORUPDATED:
							listener.onConnectorUpdated(events[i]);
							break;
						case RemoteServerEvent.EVENT_CONNECTORREMOVED:
							listener.onConnectorRemoved(events[i]);
							break;
						case RemoteServerEvent.EVENT_CONNECTORCONNECTING:
							listener.onConnectorStartedConnection(events[i]);
							break;
						case RemoteServerEvent.EVENT_CONNECTORCONNECTED:
							listener.onConnectorConnected(events[i]);
							break;
						case RemoteServerEvent.EVENT_CONNECTORACTIVATING:
							listener.onConnectorStartedActivation(events[i]);
							break;
						case RemoteServerEvent.EVENT_CONNECTORACTIVATED:
							listener.onConnectorActivated(events[i]);
							break;
						case RemoteServerEvent.EVENT_CONNECTORDISCONNECTED:
							listener.onConnectorDisconnected(events[i]);
							break;
						case RemoteServerEvent.EVENT_CONNECTORCLOSED:
							listener.onConnectorClosed(events[i]);
							break;
						case RemoteServerEvent.EVENT_ERROROCCURED:
							listener.onErrorOccured(events[i]);
							break;
						case RemoteServerEvent.EVENT_CONFIGURATIONUPDATED:
							listener.onConfigurationUpdated(events[i]);
							break;
						case RemoteServerEvent.EVENT_APPLICATIONSTARTED:
							listener.onApplicationStarted(events[i]);
							break;
						case RemoteServerEvent.EVENT_APPLICATIONCOMPLETED:
							listener.onApplicationCompleted(events[i]);
							break;
						case RemoteServerEvent.EVENT_APPLICATIONSTATUSUPDATED:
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
		// The flag is set under the monitor, so the worker sees it when notify wakes it from wait.
		completed = true;

		// notify that shutdown is required
		notify();
	}

}
