package com.alnolix.connectionservices.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PushbackInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class supplies copying data from the specified input stream to 
 * the specified output stream. The data copying can be interrupted by 
 * suspending it, and resumed afterwards or stopped completely. At inactivity 
 * timeout expiring, at stopping or by error of a critical importance this 
 * class notifies all registered listeners about completed transmission. 
 * All events of interest can be catched externally 
 * by registered listeners of <code>StreamConnectorListener</code> interface.
 * Any implementation of the <code>StreamConnectorListener</code> interface 
 * should correspond the need of synchronous/asynchronous notification set 
 * for the connector.
 */

public final class StreamConnector implements Runnable {

  /**
   * The exit code has been returned after successful completion
   */
  public static final int EXITCODE_SUCCESS       = 0;

  /**
   * The exit code has been returned after timeout expiring
   */
  public static final int EXITCODE_TIMEOUTEXPIRED = 1;

  /**
   * The exit code has been returned after interruption
   */
  public static final int EXITCODE_INTERRUPTED   = 2;

  /**
   * The exit error code has been returned after critical error reporting
   */
  public static final int EXITCODE_ERROR         = -1;
  
  /**
   * The event id indicating the transmission is idle 
   */
  public static final int EVENT_TRANSMISSION_IDLED     = 1;
  
  /**
   * The event id indicating that new portion of data has been transmitted
   */
  public static final int EVENT_DATA_TRANSMITTED       = 2;
  
  /**
   * The event id indicating that transmission process has normally completed 
   */
  public static final int EVENT_TRANSMISSION_COMPLETED = 3;

  /**
   * The event id indicating that transmission process has failed 
   */
  public static final int EVENT_TRANSMISSION_FAILED = 4;

  /**
   * Only these ids are accepted when building a notifier.
   */
  private static final int[] EVENT_IDS = new int[] {
    EVENT_TRANSMISSION_IDLED,
    EVENT_DATA_TRANSMITTED,
    EVENT_TRANSMISSION_COMPLETED,
    EVENT_TRANSMISSION_FAILED
  };

  public static final int DEFAULT_SLEEPTIMEOUT       = 50; // milliseconds
  public static final int DEFAULT_INACTIVITYTIMEOUT  = 30000; // milliseconds

  private InputStream in;
  private OutputStream out;
  
  private int sleepTimeout = DEFAULT_SLEEPTIMEOUT;
  private int inactivityTimeout = DEFAULT_INACTIVITYTIMEOUT;

  private Vector<StreamConnectorListener> eventListeners = new Vector<StreamConnectorListener>();

  /**
   * The coordinating monitor is the connector itself: run, stop, suspend and resume are all
   * synchronized and hand off through wait and notifyAll.
   */
  private volatile Boolean suspendRequired = Boolean.FALSE;
  private volatile Boolean resumeRequired = Boolean.FALSE;
  private volatile Boolean suspended = Boolean.FALSE;
  private volatile Boolean stopRequired = Boolean.FALSE;
  private volatile Boolean stopped = Boolean.FALSE;
  private volatile boolean running = false;
  private volatile boolean completed = false;
  
  private boolean asynchronousNotification = true;
  
  /**
   * Constructs the stream connector
   * @param in         The input stream
   * @param out        The output stream
   * @param sleepTimeout Sleep interval (in milliseconds)
   * @param inactivityTimeout Stop connector after this interval of inactivity (in milliseconds)
   */
  public StreamConnector(InputStream in, OutputStream out, int sleepTimeout, int inactivityTimeout) {
    this.in = in;
    this.out = out;
    this.sleepTimeout = sleepTimeout;
    this.inactivityTimeout = inactivityTimeout;
  }

  /**
   * Constructs the stream connector with default parameters
   * @param in         The input stream
   * @param out        The output stream
   */
  public StreamConnector(InputStream in, OutputStream out) {
  	this(in, out, DEFAULT_SLEEPTIMEOUT, DEFAULT_INACTIVITYTIMEOUT);
  }

  /**
   * This method supplies detection whether thriggering of events synchronous 
   * or asynchronous
   * @return <code>true</code> if staff notification will be done asynchronously,
   * <code>false</code> otherwise 
   */
  public boolean isAsynchronousNotification() {
  	return asynchronousNotification;
  }
  
  /**
   * This method supplies changing the notification mode of currently running 
   * stream connector
   * @param on The new notification mode
   */
  public void setAsynchronousNotification(boolean on) {
  	asynchronousNotification = on;
  }
  
  
  /**
   * This method supplies detection whether connector is actually running
   * or not
   * @return <code>true</code> if connector is actually running,
   * <code>false</code> otherwise
   */  
  public boolean isRunning() {
  	return running;
  }
  
  /**
   * This method supplies detection whether connector has completed its work
   * or not
   * @return <code>true</code> if connector has completed its work,
   * <code>false</code> otherwise
   */  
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
      suspendRequired = on;
    }
  }

  private boolean isResumeRequired() {
    synchronized (resumeRequired) {
      return resumeRequired.booleanValue();
    }
  }
  
  private void setResumeRequired(boolean on) {
    synchronized (resumeRequired) {
      resumeRequired = on;
    }
  }

  private boolean isSuspended() {
    synchronized (suspended) {
      return suspended.booleanValue();
    }
  }
  
  private void setSuspended(boolean on) {
    synchronized (suspended) {
	    suspended = on;
    }
  }

  private boolean isStopRequired() {
    synchronized (stopRequired) {
      return stopRequired.booleanValue();
    }
  }
  
  private void setStopRequired(boolean on) {
    synchronized (stopRequired) {
      stopRequired = on;
    }
  }

  private boolean isStopped() {
    synchronized (stopped) {
      return stopped.booleanValue();
    }
  }

  private void setStopped(boolean on) {
    synchronized (stopped) {
	    stopped = on;
    }
  }
  
  /**
   * Running the stream connector
   */
  public synchronized void run() {
	  
    // A connector runs at most once; a second call while running, or after completion, returns at
    // once.
    if (completed)
      return;
    if (running) // Avoid force the stream connector to work more than one time 
      return;
	  running = true;
    // run holds the monitor except inside wait. stop, suspend and resume therefore get in only
    // while run is idle-waiting or suspended; under a continuous flow of data they block.
    long bytesTransmitted = 0;
    long beginTime = System.currentTimeMillis();
    boolean idleStatusReported = false;
    try {
      while (!isStopRequired()) {
        // Suspend handshake: announce the suspended state to the suspend() caller, then wait for
        // resume or stop, then announce the end of the suspension to the resume() caller.
        if (isSuspendRequired()) {
          setSuspended(true);
          notifyAll();
          while (!isResumeRequired()) {
            wait();
            if (isStopRequired())
              break;
          }
          setSuspended(false);
          notifyAll();
        }
        boolean dataTransferred = false;
        // available() is used so the read never blocks while the monitor is held. read may still
        // return fewer bytes than available reported.
        int bytes = in.available();
        if (bytes > 0) {
          byte[] buf = new byte[bytes];
          bytes = in.read(buf, 0, bytes);
          try {
            out.write(buf, 0, bytes);
            out.flush();
          }
          catch (IOException e) {
            // A failed write returns the bytes to a PushbackInputStream so they are not lost. Its
            // pushback buffer must hold them all.
            if (bytes > 0 && (in instanceof PushbackInputStream))
              ((PushbackInputStream)in).unread(buf, 0, bytes);
            throw e;
          }
          dataTransferred = true;
          onDataTransmitted(bytes);
        }
        if (!dataTransferred) {
          // Inactivity is counted from the last transfer or from the start; zero or less disables
          // it. With the 30000 ms default, it ends after more than 30 s without data.
          if (inactivityTimeout > 0 && (System.currentTimeMillis() - beginTime) > inactivityTimeout) {
            setStopped(true);
            notifyAll();
            onTransmissionCompleted(EXITCODE_TIMEOUTEXPIRED);
    running = false;
    completed = true;
            return;
          }
          // Reported once per idle stretch; a transfer re-arms it.
          if (!idleStatusReported && bytesTransmitted == 0) {
            onTransmissionIdled();
            idleStatusReported = true;  
          }
          // Releases the monitor so control calls can get in; their notifyAll wakes it early. A
          // sleepTimeout of 0 waits until notified.
          wait(sleepTimeout);
        }
        else {
          beginTime = System.currentTimeMillis();
          idleStatusReported = false;  
        }
      }
      // Reached only through stop(), and reported as EXITCODE_INTERRUPTED.
      setSuspended(false);
      setStopped(true);
      notifyAll();
      onTransmissionCompleted(EXITCODE_INTERRUPTED);
    running = false;
    completed = true;
		}
		catch (Exception e) {
      // waiters in stop() or suspend() learn that the run is over
      setStopped(true);
      notifyAll();
			// Reported as EVENT_TRANSMISSION_FAILED carrying the exception.
			onTransmissionCompleted(e);
    running = false;
    completed = true;
		}
  }
  
  /**
   * Forces the stream connector to stop at its current position
   * @throws InterruptedException
   */
  public synchronized void stop() throws InterruptedException {
    // A no-op unless a run is in progress and no stop is pending. Interrupts are swallowed, so
    // this waits until run reports stopped.
    if (completed || !running || isStopped() || isStopRequired())
      return;
    setStopRequired(true);
    notifyAll();
    while (!isStopped()) {
      try {
        wait();
      }
      catch (InterruptedException e) {
      }
    }
    setStopRequired(false);
  }

public synchronized void suspend() throws InterruptedException {
  if (completed || !running || isStopped() || isSuspended() || isSuspendRequired())
    return;
  setSuspendRequired(true);
  notifyAll();
  // Also returns when run ends instead of suspending, so a finished run does not leave the caller
  // waiting.
  while (!isSuspended() && !isStopped()) {
    try {
      wait();
    }
    catch (InterruptedException e) {  
    }
  }
  setSuspendRequired(false);
}

/**
 * Acts only on a suspended run and waits until run has left the suspended state. An interrupt
 * propagates out of this wait.
 */
public synchronized void resume() throws InterruptedException {
  if (completed || !running || isStopped() || !isSuspended())
    return;
  setResumeRequired(true);
  notifyAll();
  while (isSuspended())
    wait();
  setResumeRequired(false);
}
  
/**
 * Asynchronous mode starts a new thread per event, so listeners may see events out of order.
 * Synchronous mode calls listeners on run's thread while it holds the connector's monitor.
 */
private void onStreamConnectorEvent(StreamConnectorEvent event, int eventId) {
	StreamConnectorNotifier notifier = new StreamConnectorNotifier(event, eventId);
	if (asynchronousNotification)
		new Thread(notifier).start();
	else
		notifier.run();
}

  private void onTransmissionIdled() {
    onStreamConnectorEvent(new StreamConnectorEvent(this), EVENT_TRANSMISSION_IDLED);
  }
  
  private void onDataTransmitted(long bytes) {
    onStreamConnectorEvent(new StreamConnectorEvent(this, bytes), EVENT_DATA_TRANSMITTED);
  }

  private void onTransmissionCompleted(int exitCode) {
    onStreamConnectorEvent(new StreamConnectorEvent(this, exitCode), EVENT_TRANSMISSION_COMPLETED);
  }
  
  private void onTransmissionCompleted(Exception exception) {
    onStreamConnectorEvent(new StreamConnectorEvent(this, exception), EVENT_TRANSMISSION_FAILED);
  }
  
  /**
   * Registeres the stream connector listener
   * @param listener The listener
   */
  public boolean addStreamConnectorListener(StreamConnectorListener listener) {
    // A listener already present is not added twice, and false is returned.
    if (!eventListeners.contains(listener))
      return eventListeners.add(listener);
    else
      return false;
  }
  
  /**
   * Removes the stream connector listener
   * @param listener The listener
   */
  public boolean removeStreamConnectorListener(StreamConnectorListener listener) {
    return eventListeners.remove(listener);
  }
  
  private class StreamConnectorNotifier implements Runnable {
  	  private StreamConnectorEvent event;
  	  private int eventId;

  	  public StreamConnectorNotifier(StreamConnectorEvent event, int eventId) {
  	  	// An unknown event id throws IllegalArgumentException.
  	  	if (!isEventIdValid(eventId))
  	  		throw new IllegalArgumentException("Event id is not valid: " + eventId);
  	  	this.event = event;
  	  	this.eventId = eventId;
  	  }
  	  
  	  public void run() {
        Enumeration<StreamConnectorListener> listeners = eventListeners.elements();
        while (listeners.hasMoreElements()) {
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
        for (int i = 0; i < EVENT_IDS.length; i++) {
          if (eventId == EVENT_IDS[i])
        	return true;
        }
        return false;
  	  }
  }  

  /**
   * Writes one line per second. It suspends at 5, 15, 25 and so on, and resumes at 10, 20 and so
   * on. Lines written while suspended wait in the pipe and are copied after the resume.
   */
  public static void main(String[] args) {
    int counter = 50;
    
    String text = "Test for StreamConnector. This message should be displayed " + counter + " times";
    
    try {
      PipedOutputStream pos = new PipedOutputStream();
      PipedInputStream pis = new PipedInputStream(pos);
      StreamConnector streamConnector = new StreamConnector(pis, System.out);
      streamConnector.addStreamConnectorListener(
          new StreamConnectorListener() {
            public void onTransmissionIdled(StreamConnectorEvent event) {    	  
            }
          
            public void onDataTransmitted(StreamConnectorEvent event) {
              System.out.println("StreamConnector: transmited " + event.getBytesTransmitted() + " bytes");
            }
          
            public void onTransmissionCompleted(StreamConnectorEvent event) {
              System.out.println("StreamConnector: transmission completed with exit code " + event.getExitCode());
            }
          
            public void onTransmissionFailed(StreamConnectorEvent event) {
              System.out.println("StreamConnector: transmission failed: " + event.getException());
            }
          }
        );
      new Thread(streamConnector).start();
      
      for (int i = 1; i <= counter; i++) {
        if (i % 10 == 0) {
          streamConnector.resume();
          System.out.println("StreamConnector is resumed");
        }
        else if (i % 5 == 0) {
          streamConnector.suspend();
          System.out.println("StreamConnector is suspended");
        }
        pos.write(new String(text + " - this is a " + i + " time\n").getBytes());
        try {
          Thread.sleep(1000);
        }
        catch (InterruptedException e) {
        }
      }
      streamConnector.stop();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
    
}
