package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.remote.client.RemoteServerListener;

import java.rmi.ConnectException;
import java.rmi.RemoteException;

/**
 * Check existence of connection from server to remote client
 */
public class ServerListenerConnectionTracer implements Runnable {

	/**
	 * Listeners are probed every 3000 ms, and cancel waits up to twice that for run to finish.
	 */
	public static final int SLEEP_TIMEOUT = 3000; // timeout to check does client still alive


	private RemoteConnectorManagerImpl connectorManager;
	private boolean cancelRequired = false;
	private Thread runThread;

	public ServerListenerConnectionTracer(RemoteConnectorManagerImpl connectorManager) {
		this.connectorManager = connectorManager;
	}

	/**
	 * Cancels tracer thread
	 */
	public void cancel() {
		if(runThread != null && runThread.isAlive()) {
			synchronized(this) {
				cancelRequired = true;

				runThread.interrupt();

				try {
					// Released by notifyAll at the end of run. It returns after the timeout if run
					// has not finished by then.
					wait(SLEEP_TIMEOUT*2);
				} catch (InterruptedException e) {}
			}
		}
	}

	public void run() {

		runThread = Thread.currentThread();

		while(!cancelRequired) {

			RemoteServerListener[] eventListeners = connectorManager.getRemoteServerListeners();
			if(eventListeners!=null) {
				for(int i=0; i<eventListeners.length; i++) {

					try {
						// only a failing remote call marks the listener as lost
						if(eventListeners[i]!=null) {
							eventListeners[i].isAlive();
						}
					} catch(Exception e) {
						if(e instanceof RemoteException || e instanceof ConnectException) {
							connectorManager.onRemoteEventListenerDisconnected(eventListeners[i]);																	
						}
					}
				}
			}

			try {
				Thread.sleep(SLEEP_TIMEOUT);
			} catch(InterruptedException e) {
				// An interrupt without a cancel request only cuts the sleep short and starts the
				// next round.
				if(cancelRequired) {
					break;
				}
			}
		}

		synchronized(this) {
			// Resetting the flag lets the same tracer be run again after a cancel.
			cancelRequired = false;
			runThread = null;

			// notify all threads when loop with tracing is finished
			notifyAll();
		}

	}

}
