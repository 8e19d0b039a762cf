package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.remote.client.RemoteServerListener;

import java.util.Vector;

/**
 * Each listener gets its own notification thread, so a slow or unreachable listener only delays
 * its own queue. All access to the list is synchronized on eventNotifiers.
 */
public class RemoteServerEventDispatcher {

	private Vector eventNotifiers = new Vector();

	/**
	 * Adds the specified listener to receive a events from the server.
	 * The thread for the listener will not be started if the listener
	 * was already registered.
	 * @param listener the listener to be added.
	 */
	public void addRemoteServerListener(RemoteServerListener listener) {
		synchronized(eventNotifiers) {
			// Listeners are compared with equals, so adding an equal listener again is ignored and
			// starts no second thread.
			if(!contains(listener)) {
				RemoteServerEventNotificationThread notifier = new RemoteServerEventNotificationThread(listener);
				eventNotifiers.add(notifier);
				notifier.start();
			}
		}
	}

	/**
	 * Tests whether the specified object is a listener on this RemoteServerEventDispatcher.
	 * @param listener the object to be tested.
	 * @return <code>true</code> if the specified <code>RemoteServerListener</code> is found, 
	 * <code>false</code> otherwise.
	 */
	public boolean contains(RemoteServerListener listener) {

		synchronized(eventNotifiers) {
			int size = eventNotifiers.size();

			for(int i = 0; i < size; i++) {
				RemoteServerEventNotificationThread notifier = (RemoteServerEventNotificationThread)eventNotifiers.get(i);
				// A null listener throws NullPointerException here.
				if(listener.equals(notifier.getListener()))
					return true;
			}

			return false;
		}

	}

	/**
	 * Gets the list of listeners.
	 * @return RemoteServerListener[]
	 */
	public RemoteServerListener[] getRemoteServerListeners() {

		RemoteServerListener rsl[] = null;

		synchronized(eventNotifiers) {
			int size = eventNotifiers.size();
			// The array is a snapshot taken under the lock. It is empty, not null, when no
			// listener is registered.
			rsl = new RemoteServerListener[size];

			for(int i = 0; i < size; i++) {
				RemoteServerEventNotificationThread notifier = (RemoteServerEventNotificationThread)eventNotifiers.get(i);
				rsl[i] = notifier.getListener();
			}

		}

		return rsl;
	}

	/**
	 * Gets the count of listeners.
	 */
	public int getListenerCount() {
		return eventNotifiers.size();
	}

	/**
	 * Removes a specified listener.
	 * @param listener RemoteServerListener
	 */
	public void removeRemoteServerListener(RemoteServerListener listener) {

		synchronized(eventNotifiers) {

			int size = eventNotifiers.size();

			for(int i = 0; i < size; i++) {
				RemoteServerEventNotificationThread notifier = (RemoteServerEventNotificationThread)eventNotifiers.get(i);
				if(listener.equals(notifier.getListener())) {
					notifier.shutdown();
					eventNotifiers.remove(notifier);
					// Stops at the first match. Going on would read past the end, since size was
					// taken before the removal.
					break;
				}
			}
		}

	}

	/**
	 * Removes all listeners.
	 */
	public void removeAllRemoteServerListeners() {

		synchronized(eventNotifiers) {
			int size = eventNotifiers.size();

			for(int i = 0; i < size; i++) {
				RemoteServerEventNotificationThread notifier = (RemoteServerEventNotificationThread)eventNotifiers.get(i);
				// Interrupting makes a waiting thread leave its wait and return, which ends its
				// run loop.
				notifier.interrupt();
			}

			eventNotifiers.removeAllElements();
		}

	}

	/**
	 * Sends event to all listeners.
	 * @param event RemoteServerEventImpl the event to send
	 */
	public void dispatchEvent(RemoteServerEventImpl event) {

		synchronized(eventNotifiers) {
			int size = eventNotifiers.size();

			for(int i = 0; i < size; i++) {
				RemoteServerEventNotificationThread notifier = (RemoteServerEventNotificationThread)eventNotifiers.get(i);
				// This only puts the same event object on every queue. Delivery happens later, on
				// each listener's own thread.
				notifier.addEvent(event);
			}
		}

	}
}
