/*
 * Copies data from one Connection to another on whichever thread calls run(), reading up to 16384
 * bytes per pass into a reused buffer and writing each non-empty chunk to the output. Other
 * threads steer the loop through suspend(), resume() and stop(), which set request flags and then
 * wait on this object's monitor until run() answers by setting the suspended or stopped flag and
 * calling notifyAll(). The loop ends on a stop request, an inactivity timeout or an exception, and
 * each of these ends sends one event to the registered listeners, either on a new thread or
 * inline. An instance runs at most once.
 */
package com.alnolix.connectionservices.util;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jutils.ByteBuffer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class can be used to transfer data from one communication channel
 * instance (in) to another (out). The communication channels are
 * represented by Connection instances.
 */
public final class StreamConnectorJComm implements Runnable{

	/**
	 * The completion event carries INTERRUPTED after a stop request and TIMEOUTEXPIRED after too
	 * long a quiet period.
	 */
	public static final int EXITCODE_ERROR = -1;
	public static final int EXITCODE_SUCCESS = 0;
	public static final int EXITCODE_TIMEOUTEXPIRED = 1;
	public static final int EXITCODE_INTERRUPTED = 2;

	/**
	 * Event ids chosen by StreamConnectorNotifier to pick the listener callback; EVENT_IDS holds
	 * every one of them for validation.
	 */
	public static final int EVENT_TRANSMISSION_IDLED = 1;
	public static final int EVENT_DATA_TRANSMITTED = 2;
	public static final int EVENT_TRANSMISSION_COMPLETED = 3;
	public static final int EVENT_TRANSMISSION_FAILED = 4;

	private static final int[] EVENT_IDS = { EVENT_TRANSMISSION_IDLED,
			EVENT_DATA_TRANSMITTED, EVENT_TRANSMISSION_COMPLETED,
			EVENT_TRANSMISSION_FAILED };

	/**
	 * Both timeouts are in milliseconds.
	 */
	public static final int DEFAULT_SLEEPTIMEOUT = 50;
	public static final int DEFAULT_INACTIVITYTIMEOUT = 30000; // 30 sec

	private Connection in;
	private Connection out;
	private int sleepTimeout = DEFAULT_SLEEPTIMEOUT;
	private int inactivityTimeout = DEFAULT_INACTIVITYTIMEOUT;

	private Vector<StreamConnectorListener> eventListeners;
	
	/**
	 * Request and acknowledge pairs: suspend(), resume() and stop() set the *Required flags, and
	 * run() answers through suspended and stopped.
	 */
	private volatile Boolean suspendRequired;
	private volatile Boolean resumeRequired;
	private volatile Boolean suspended;

	private volatile Boolean stopRequired;
	private volatile Boolean stopped;
	/**
	 * running is true only while the run loop is active; completed is set when it ends and turns
	 * later run(), stop(), suspend() and resume() calls into no-ops.
	 */
	private volatile boolean running;
	private volatile boolean completed;
	
	/**
	 * When true, the default, each event is delivered on its own new thread; when false, on the
	 * thread executing run().
	 */
	private boolean asynchronousNotification;
    
	/**
	 * 
	 * @param in
	 *            Source Connection instance for reading data
	 * @param out
	 *            Target Connection instance for writing data
	 * @param sleepTimeout
	 *            Time period (in milliseconds) which thread waits, when no data
	 *            is available from input channel. The default value is 50 ms.
	 * @param inactivityTimeout
	 *            Time period (in milliseconds) expired which transmission
	 *            process is being terminated if no data received from input
	 *            channel. 0 value of the parameter means no timeout for
	 *            transmission process and it will never be terminated while no
	 *            data is reached for long time. The default value is 30 000
	 *            ms (30 sec).
	 */
	public StreamConnectorJComm(Connection in, Connection out, int sleepTimeout,
			int inactivityTimeout) {
		this.eventListeners = new Vector<StreamConnectorListener>();

		this.suspendRequired = Boolean.FALSE;
		this.resumeRequired = Boolean.FALSE;
		this.suspended = Boolean.FALSE;

		this.stopRequired = Boolean.FALSE;
		this.stopped = Boolean.FALSE;
		this.running = false;
		this.completed = false;
		
		this.asynchronousNotification = true;
		
		this.in = in;
		this.out = out;
		
		// Turn off logging of empty reads and use short read/write timeouts on the input
		try {
			ByteBuffer dummy = new ByteBuffer();
			ByteBuffer queryFalse = new ByteBuffer(0);
			
			in.handleMessage("concreteconnection", "log_read_nothing", queryFalse, dummy);
			
			in.setReadTimeouts(100L, 100L);
			in.setWriteTimeouts(100L, 100L);
		}
		catch (CommException e)
		{
		}

		this.sleepTimeout = sleepTimeout;
		this.inactivityTimeout = inactivityTimeout;
	}

	public StreamConnectorJComm(Connection in, Connection out) {
		this(in, out, DEFAULT_SLEEPTIMEOUT, DEFAULT_INACTIVITYTIMEOUT);
	}

	public boolean isAsynchronousNotification() {
		return asynchronousNotification;
	}

	public void setAsynchronousNotification(boolean on) {
		this.asynchronousNotification = on;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isCompleted() {
		return completed;
	}
	
	private boolean isSuspendRequired() {
		synchronized (suspendRequired) {
			return suspendRequired.booleanValue();
		}
	}

	private void setSuspendRequired(boolean on) {
		synchronized (suspendRequired) {
			suspendRequired = on ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	private boolean isResumeRequired() {
		synchronized (resumeRequired) {
			return resumeRequired.booleanValue();
		}
	}

	private void setResumeRequired(boolean on) {
		synchronized (resumeRequired) {
			resumeRequired = on ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	private boolean isSuspended() {
		synchronized (suspended) {
			return suspended.booleanValue();
		}
	}

	private void setSuspended(boolean on) {
		synchronized (suspended) {
			suspended = on ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	private boolean isStopRequired() {
		synchronized (stopRequired) {
			return stopRequired.booleanValue();
		}
	}

	private void setStopRequired(boolean on) {
		synchronized (stopRequired) {
			stopRequired = on ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	private boolean isStopped() {
		synchronized (stopped) {
			return stopped.booleanValue();
		}
	}

	private void setStopped(boolean on) {
		synchronized (stopped) {
			stopped = on ? Boolean.TRUE : Boolean.FALSE;
		}
	}
	
	/**
	 * Because run() and the control methods are all synchronized, a control call can only enter
	 * while run() is inside wait() or wait(sleepTimeout); while every read returns data no wait
	 * happens, so such calls block until an empty read.
	 */
	public synchronized void run()
	{
		// Helper variables
		long bytesTransmitted;
		long beginTime;

		boolean dataTransferred;
		boolean idleStatusReported;
		ByteBuffer buf = new ByteBuffer();
		// A repeated call, or a call after completion, returns without doing anything.
		if (!completed && !running) {
			running = true;
			bytesTransmitted = 0;
			beginTime = System.currentTimeMillis();
			idleStatusReported = false;
			try {
				while (true) {
					if (isStopRequired())
						break;
					// Acknowledge the suspension and wake the suspend() caller, then park until
					// resume() sets resumeRequired; a stop request also ends the wait.
					if (isSuspendRequired()) {
						setSuspended(true);
						notifyAll();

						while (!isResumeRequired()) {
							wait();
							if (isStopRequired()) {
								break;
							}
						}

						// Clearing suspended and notifying is what lets the resume() caller
						// return.
						setSuspended(false);
						notifyAll();
					}

					dataTransferred = false;
					buf.clear();
					in.read(buf,16384);
					// An empty buffer after the read means no data arrived on this pass.
					if (buf.getLength() > 0) {
						out.write(buf);

						dataTransferred = true;
						onDataTransmitted(buf.getLength());
					}

					// beginTime is reset on each transfer, so the timeout counts quiet time since
					// the last chunk: with 30000 ms and the last data at 10000 ms, the first empty
					// read after 40000 ms ends the run with TIMEOUTEXPIRED.
					if (!dataTransferred) {
						if ((inactivityTimeout > 0)
								&& ((System.currentTimeMillis() - beginTime) > inactivityTimeout)) {
							// Waiters in stop() or suspend() learn that the run is over
							setStopped(true);
							notifyAll();
							onTransmissionCompleted(StreamConnectorJComm.EXITCODE_TIMEOUTEXPIRED);
							running = false;
							completed = true;
							return;
						} else {
							// The idle event is sent at most once per quiet spell;
							// idleStatusReported is cleared when data moves again.
							if (!idleStatusReported && (bytesTransmitted == 0)) {
								onTransmissionIdled();
								idleStatusReported = true;
							}
							// wait() rather than sleep releases the monitor for control calls, and
							// their notifyAll() cuts the pause short.
							wait(sleepTimeout);
						}
					} else {
						beginTime = System.currentTimeMillis();
						idleStatusReported = false;
					}
				}
				// Reached only through the stop-request break at the top of the loop.
				setSuspended(false);
				setStopped(true);
				notifyAll();

				onTransmissionCompleted(StreamConnectorJComm.EXITCODE_INTERRUPTED);
				running = false;
				completed = true;
			} catch (Exception e) {
				// Any exception from read, write or an inline listener ends the run with a failure
				// event carrying that exception.
				setStopped(true);
				notifyAll();
				onTransmissionCompleted(e);
				running = false;
				completed = true;
			}
		}
		
	}

	public synchronized void stop() throws InterruptedException {

		// Acts only on a running, unfinished connector with no stop already pending; the
		// notifyAll() wakes run() from either of its waits.
		if (!completed && running && !isStopped() && !isStopRequired()) {
			setStopRequired(true);
			notifyAll();

			// Interrupts are caught and the wait continues, so this returns only after run() has
			// set stopped.
			while (!isStopped()) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			setStopRequired(false);
		}
	}

	public synchronized void suspend() throws InterruptedException {

		// Does nothing if the connector is not running, is stopped, is already suspended or has a
		// suspend pending.
		if (!completed && running && !isStopped() && !isSuspended()
				&& !isSuspendRequired()) {
			setSuspendRequired(true);
			notifyAll();

			// Blocks until run() reaches its suspend point at the top of the next pass, or ends.
			while (!isSuspended() && !isStopped()) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			setSuspendRequired(false);
		}
	}

	public synchronized void resume() throws InterruptedException {

		// Unlike stop() and suspend(), an interrupt here propagates out of the wait.
		if (!completed && running && !isStopped() && isSuspended()) {
			setResumeRequired(true);
			notifyAll();

			while (isSuspended()) {
				wait();
			}
			setResumeRequired(false);
		}
	}

	/**
	 * Delivers one event to every listener present in eventListeners when it runs, choosing the
	 * callback from eventId.
	 */
	private class StreamConnectorNotifier implements Runnable {

		private StreamConnectorEvent event = null;
		private int eventId;

		public StreamConnectorNotifier(StreamConnectorEvent event, int eventId) {
			if (!isEventIdValid(eventId))
				throw new IllegalArgumentException("Event id is not valid: "
						+ eventId);

			this.event = event;
			this.eventId = eventId;
		}

		public void run() {

			for (Enumeration<StreamConnectorListener> listeners = eventListeners
					.elements(); listeners.hasMoreElements();) {
				StreamConnectorListener listener = listeners.nextElement();
				switch (eventId) {
				case EVENT_TRANSMISSION_IDLED:
					listener.onTransmissionIdled(event);
					break;

				case EVENT_DATA_TRANSMITTED:
					listener.onDataTransmitted(event);
					break;

				case EVENT_TRANSMISSION_COMPLETED:
					listener.onTransmissionCompleted(event);
					break;

				case EVENT_TRANSMISSION_FAILED:
					listener.onTransmissionFailed(event);
					break;
				}
			}
		}

		private boolean isEventIdValid(int eventId) {

			for (int i = 0; i < EVENT_IDS.length; i++)
				if (eventId == EVENT_IDS[i])
					return true;
			return false;
		}
	}

	private void onStreamConnectorEvent(StreamConnectorEvent event, int eventId) {
		StreamConnectorNotifier notifier = new StreamConnectorNotifier(event,
				eventId);
		// Asynchronous delivery can reach listeners out of order, since each event has its own
		// thread; inline delivery runs callbacks while run() holds the monitor and delays the next
		// read.
		if (asynchronousNotification)
			new Thread(notifier).start();
		else
			notifier.run();
	}

	private void onTransmissionIdled() {
		onStreamConnectorEvent(new StreamConnectorEvent(this),
				EVENT_TRANSMISSION_IDLED);
	}

	/**
	 * bytes is the size of the chunk just written, not a running total.
	 */
	private void onDataTransmitted(long bytes) {
		onStreamConnectorEvent(new StreamConnectorEvent(this, bytes),
				EVENT_DATA_TRANSMITTED);
	}

	private void onTransmissionCompleted(int exitCode) {
		onStreamConnectorEvent(new StreamConnectorEvent(this, exitCode),
				EVENT_TRANSMISSION_COMPLETED);
	}

	/**
	 * This overload sends EVENT_TRANSMISSION_FAILED, not EVENT_TRANSMISSION_COMPLETED.
	 */
	private void onTransmissionCompleted(Exception exception) {
		onStreamConnectorEvent(new StreamConnectorEvent(this, exception),
				EVENT_TRANSMISSION_FAILED);
	}

	/**
	 * A listener already present by equals() is not added again and false is returned.
	 */
	public boolean addStreamConnectorListener(StreamConnectorListener listener) {
		if (!eventListeners.contains(listener))
			return eventListeners.add(listener);
		else
			return false;
	}

	public boolean removeStreamConnectorListener(StreamConnectorListener listener) {
		return eventListeners.remove(listener);
	}

}
