/*
 * Runs a single shared server that publishes local input and output streams under generated ids
 * and lets remote clients attach to them over a socket. initialise opens the listener and starts a
 * daemon thread that hands each accepted socket to its own thread running onConnected. onConnected
 * sets the read timeout and lets negotiateWithClient read a String id, look it up in streamMap and
 * reply with ACK or with NACK plus an error code. On ACK it joins the matching stream
 * implementation to the socket, runs it, then closes the socket. Streams must be created after
 * initialise, since their ids embed the listening port.
 */
package com.alnolix.connectionservices.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Supplies methods for generating SerializableStreams for local streams
 * and for connecting clients to them via direct socket connection. 
 */
public class SerializableStreamProvider {

  /**
   * First byte of every negotiation reply: ACK alone means the client is attached, while NACK is
   * always followed by one of the ERROR_ codes below.
   */
  public static byte CTRLCHAR_ACK = 0x06;
  public static byte CTRLCHAR_NACK = 0x15;

  /**
   * Second reply byte after NACK: the id object was unreadable, no stream has that id, or the
   * stream already has a client.
   */
  public static final byte ERROR_INVALID_ID_FORMAT = 0x01;
  public static final byte ERROR_STREAM_NOT_FOUND  = 0x02;
  public static final byte ERROR_STREAM_BUSY       = 0x03;
  
  public static final int DEFAULT_PORT          = 2004;
  public static final int DEFAULT_BACKLOG       = 50;
  public static final int DEFAULT_SLEEP_TIMEOUT = 50; // in milliseconds
  /**
   * Applied as the read timeout of every accepted socket, so a client silent for 120000 ms (two
   * minutes) gets a read failure.
   */
  public static final int DEFAULT_INCATIVITY_TIMEOUT = 120000; // in milliseconds
  
  private static SerializableStreamProvider instance;
  
  private String hostName;
  private InetAddress[] hostAddresses;
  private int port;
  
  private transient ServerSocket listener;
  private transient Thread listeningThread;

  protected int sleepTimeout;
  protected int inactivityTimeout;
  
  /**
   * Maps ids from generateId to input or output stream wrappers; both kinds share one key space,
   * so an id names one stream. The register and unregister methods also lock it so that
   * check-and-change steps happen as one.
   */
  private Hashtable streamMap;
  /**
   * Next sequence number for generateId; it is read and incremented under the instance lock and
   * never reset.
   */
  private int counter = 0;

  /**
   * The <code>Logger</code> object to be used for logging messages
   */
  protected final static Logger logger = Logger.getLogger("SerializableStreamProvider");
  
  /**
   * A lookup failure propagates out of getInstance and leaves instance null, so a later call tries
   * again.
   */
  private SerializableStreamProvider() throws UnknownHostException {
    hostName = InetAddress.getLocalHost().getHostName();
    hostAddresses = InetAddress.getAllByName(hostName);
    if (hostAddresses == null)
      throw new UnknownHostException("Unable to determine host address");
    sleepTimeout = DEFAULT_SLEEP_TIMEOUT;
    inactivityTimeout = DEFAULT_INCATIVITY_TIMEOUT;
    streamMap = new Hashtable();
  }
  
  /**
   * Synchronized so that concurrent first calls build one instance.
   */
  public static synchronized SerializableStreamProvider getInstance() throws UnknownHostException {
    if (instance == null)
      instance = new SerializableStreamProvider();
    return instance;
  }
  
  public String getHostName() {
    return hostName;
  }
  
  public InetAddress[] getHostAddresses() {
    return hostAddresses;
  }
  
  /**
   * Stays 0 until initialise has opened the listener.
   */
  public int getPort() {
    return port;
  }
  
  /**
   * Initialises serializable stream provider
   * 
   * @param   port                     The port that the serializable stream provider should listen   
   * @param   backlog                  The number of pending connections to be queued
   * @param   sleepTimeout             For how long the streaming thread should sleep if stream is empty (in milliseconds) 
   * @param   inactivityTimeout        How long stream can remain in inactive state before being detached (in milliseconds)
   */
  public final void initialise(int port, int backlog, int sleepTimeout, int inactivityTimeout) throws IOException {
    // Initialised means listener is non-null, so after close() this method can be called again.
    if (isInitialised())
      throw new IllegalStateException("SerializableStreamProvider is already initialised");
    this.sleepTimeout = sleepTimeout;    
    this.inactivityTimeout = inactivityTimeout;    
    // If the port cannot be bound this throws, listener stays null and the provider stays
    // uninitialised.
    listener = new ServerSocket(port, backlog);
    this.port = port;
    // Accept loop: each connection gets its own handling thread, so a slow handshake does not
    // block further accepts.
    listeningThread = new Thread("SerializableStreamListeningThread") { public void run() {
      while (true) {
    	try {
	      while (true) {
	        final Socket socket = listener.accept();
			Thread handlingThread = new Thread("SerializableStreamHandlingThread") { public void run() {
				onConnected(socket);
			}};
			handlingThread.start();
	      	// Pauses about 50 ms after each accept; close() interrupting this sleep ends the
	      	// thread through the InterruptedException branch.
	      	Thread.sleep(DEFAULT_SLEEP_TIMEOUT);
	      }
	    }
	    catch (InterruptedException e) {
	      logger.warning("AbstractSerializableStream listening thread is interrupted");	      
	      break;	// only close() interrupts it
	    }
	    catch (IOException e) {
          // Other accept failures are logged and accepting resumes; once close() has closed or
          // cleared the listener, the thread exits instead.
          logger.finest(e.getMessage());	      
          ServerSocket server = listener;
          if (server == null || server.isClosed())
            break;	// closed by close()
	    }
      }
	}
	};
	// Daemon, so this thread alone does not keep the JVM running.
	listeningThread.setDaemon( true );
    listeningThread.start();
  }

  public final void initialise(int port, int backlog) throws UnknownHostException, IOException {
    initialise(port, backlog, DEFAULT_SLEEP_TIMEOUT, DEFAULT_INCATIVITY_TIMEOUT);
  }
  
  public final void initialise(int port) throws UnknownHostException, IOException {
    initialise(port, DEFAULT_BACKLOG, DEFAULT_SLEEP_TIMEOUT, DEFAULT_INCATIVITY_TIMEOUT);
  }
  
  public final void initialise() throws UnknownHostException, IOException {
    initialise(DEFAULT_PORT, DEFAULT_BACKLOG, DEFAULT_SLEEP_TIMEOUT, DEFAULT_INCATIVITY_TIMEOUT);
  }
  
  protected String generateId() {
    int idCounter;
    synchronized (this) {
      idCounter = counter++;
    }
    // Only taking the counter value needs the lock; the rest reads fields set by the constructor
    // and by initialise.
    StringBuffer sBuf = new StringBuffer(hostName);
    sBuf.append(':');
    if (hostAddresses != null) {
      for (int i = 0; i < hostAddresses.length; i++) {
        if (i > 0)
          sBuf.append(';');        
        sBuf.append(hostAddresses[i].getHostAddress());
      }
      sBuf.append(':');
    }
    sBuf.append(port);
    sBuf.append(':');
    sBuf.append(idCounter);
    return sBuf.toString();
  }

  public SerializableInputStream createSerializableInputStream(InputStream in, int sleepTimeout, int inactivityTimeout) throws IllegalStateException, SerializableStreamException {
    if (!isInitialised())
      throw new IllegalStateException("SerializableStreamProvider is not initialised");
    // An already wrapped stream gets a new wrapper built from it, with no new id and no
    // registration.
    if (in instanceof SerializableInputStream)
      return new SerializableInputStream((SerializableInputStream)in);
    String id = generateId();
    SerializableInputStream stream = new SerializableInputStream(this, id, in, sleepTimeout, inactivityTimeout);
    // If the id is already registered this throws SerializableStreamException and the new stream
    // is not returned.
    registerSerializableInputStream(stream);
    return stream;
  }
  
  public SerializableInputStream createSerializableInputStream(InputStream in, int inactivityTimeout) throws IllegalStateException, SerializableStreamException {
  	// Uses the sleep timeout the provider stored in initialise.
  	return createSerializableInputStream(in, sleepTimeout, inactivityTimeout);
  }

  public SerializableInputStream createSerializableInputStream(InputStream in) throws IllegalStateException, SerializableStreamException {
  	return createSerializableInputStream(in, sleepTimeout, inactivityTimeout);
  }

  public SerializableOutputStream createSerializableOutputStream(OutputStream out, int sleepTimeout, int inactivityTimeout) throws IllegalStateException, SerializableStreamException {
    if (!isInitialised())
      throw new IllegalStateException("SerializableStreamProvider is not initialised");
    if (out instanceof SerializableOutputStream)
      return new SerializableOutputStream((SerializableOutputStream)out);
    String id = generateId();
    SerializableOutputStream stream = new SerializableOutputStream(this, id, out, sleepTimeout, inactivityTimeout);
    registerSerializableOutputStream(stream);
    return stream;
  }
  
  public SerializableOutputStream createSerializableOutputStream(OutputStream out, int inactivityTimeout) throws IllegalStateException, SerializableStreamException {
  	return createSerializableOutputStream(out, sleepTimeout, inactivityTimeout);
  }

  public SerializableOutputStream createSerializableOutputStream(OutputStream out) throws IllegalStateException, SerializableStreamException {
  	return createSerializableOutputStream(out, sleepTimeout, inactivityTimeout);
  }

  /**
   * Shared lookup for both stream kinds; an unknown id gives null.
   */
  private final Serializable findSerializable(String id) {
    return (Serializable)streamMap.get(id);
  }

  final SerializableInputStream getSerializableInputStream(String id) {
    Serializable obj = findSerializable(id);
    if (obj != null && obj instanceof SerializableInputStream)
      return (SerializableInputStream)obj;
    else
      return null;
  }
  
  final void registerSerializableInputStream(SerializableInputStream stream) throws SerializableStreamException {
    String id = stream.getId();
    synchronized (streamMap) {
      if (streamMap.containsKey(id))
        throw new SerializableStreamException("Stream with the same id is already registered");
      streamMap.put(id, stream);
    }
  }

  /**
   * Removes the entry only when it is an input stream; an output stream's id stays registered and
   * null is returned.
   */
  final SerializableInputStream unregisterSerializableInputStream(String id) {
    synchronized (streamMap) {
      Serializable obj = findSerializable(id);
      if (obj != null && obj instanceof SerializableInputStream) {
        return (SerializableInputStream)streamMap.remove(id);
      }
      return null;
    }
  }
  
  final SerializableOutputStream getSerializableOutputStream(String id) {
    Serializable obj = findSerializable(id);
    if (obj != null && obj instanceof SerializableOutputStream)
      return (SerializableOutputStream)obj;
    else
      return null;
  }
  
  final void registerSerializableOutputStream(SerializableOutputStream stream) throws SerializableStreamException {
    String id = stream.getId();
    synchronized (streamMap) {
      if (streamMap.containsKey(id))
        throw new SerializableStreamException("Stream with the same id is already registered");
      streamMap.put(id, stream);
    }
  }

  final SerializableOutputStream unregisterSerializableOutputStream(String id) {
    synchronized (streamMap) {
      Serializable obj = findSerializable(id);
      if (obj != null && obj instanceof SerializableOutputStream) {
        return (SerializableOutputStream)streamMap.remove(id);
      }
      return null;
    }
  }

  /**
   * Resolves an id to the implementation behind either wrapper kind, which is what
   * negotiateWithClient needs in order to join a socket.
   */
  final AbstractSerializableStream getSerializableStreamImpl(String id) {
    Serializable obj = findSerializable(id);
    if (obj != null) {
      if (obj instanceof SerializableInputStream)
        return ((SerializableInputStream)obj).getStreamImpl();
      else if (obj instanceof SerializableOutputStream)
        return ((SerializableOutputStream)obj).getStreamImpl();
    }
    return null;
  }

  /**
   * Handshake: the client sends one serialized String id, and this method answers and returns the
   * stream to attach, or null after a NACK.
   */
  protected AbstractSerializableStream negotiateWithClient(InputStream in, OutputStream out) throws IOException {
    // Creating this stream reads the client's serialization header first, so it blocks until the
    // header arrives or the socket timeout fires.
    ObjectInputStream oin = new ObjectInputStream(in) {
      // Only java.lang.String may be resolved, so an object of any other class fails with
      // InvalidClassException before its class is loaded; proxy classes are always refused.
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!String.class.getName().equals(desc.getName()))
          throw new InvalidClassException(desc.getName(), "Unexpected class for stream id");
        return super.resolveClass(desc);
      }
      protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        throw new InvalidClassException("Unexpected proxy class for stream id");
      }
    };
    // The ObjectOutputStream constructor writes a stream header at once, so the client must read
    // replies through an ObjectInputStream.
    ObjectOutputStream oout = new ObjectOutputStream(out);
    //
    // Waiting for the stream id to be received from the client
    // 
    String id = null; 
    try {
      id = (String)oin.readObject();
    }
    catch (Exception e) {
      // A wrong class, malformed data or failed cast all get NACK followed by
      // ERROR_INVALID_ID_FORMAT.
      oout.writeByte(CTRLCHAR_NACK);
      oout.writeByte(ERROR_INVALID_ID_FORMAT);
      oout.flush();
      return null;
    }
    //
    // Looking up id in the registered streams' table
    //
    AbstractSerializableStream stream = getSerializableStreamImpl(id);
    if (stream == null) {
      oout.writeByte(CTRLCHAR_NACK);
      oout.writeByte(ERROR_STREAM_NOT_FOUND);
      oout.flush();
      return null;
    }
    else if (stream.isConnected()) {
      oout.writeByte(CTRLCHAR_NACK);
      oout.writeByte(ERROR_STREAM_BUSY);
      oout.flush();
      return null;
    }
    else {
      oout.writeByte(CTRLCHAR_ACK);
      oout.flush();
      return stream;
    }
  }
  
  
  /**
   * Runs on a handling thread and closes the socket on every path, including after the joined
   * stream has finished.
   */
  private final void onConnected(final Socket socket) {
    try {
      InputStream in = socket.getInputStream();
      OutputStream out = socket.getOutputStream();
      // The timeout covers both the handshake reads and the later reads of the joined stream on
      // this socket.
      socket.setSoTimeout(inactivityTimeout);
      AbstractSerializableStream stream = negotiateWithClient(in, out);
      if (stream != null) {
        // run() executes on this handling thread, so the thread lasts as long as the transfer.
        stream.join(socket).run();
      }
      else {
        logger.finest("Connection request is not recognised");
      }
    }
    catch (IOException e) {
      logger.finest(e.getMessage());
    }
    finally{
    	try {
    		socket.close();
    	}catch (IOException e){
    		logger.finest(e.getMessage());
    	}
   
    }
  }
  
  public final boolean isInitialised() {
    return (listener != null);
  }
  
  /**
   * Closing the listener makes a blocked accept fail, and the interrupt covers the thread's sleep;
   * registered streams and open connections are left as they are.
   */
  public final void close() throws IOException {
    if (!isInitialised())
      throw new IllegalStateException("SerializableStreamProvider is not initialised");
    if (listener != null) {
      listener.close();
      listener = null;
    }
    if (listeningThread != null) {
      if (listeningThread.isAlive())
        listeningThread.interrupt();
      listeningThread = null;
    }
  }

  /**
   * Matches when the names are equal ignoring case, the address arrays have equal length and each
   * given address appears among the local ones; for example, local [A, B] against given [B, A]
   * gives true.
   */
  protected final boolean isLocalHost(String hostName, InetAddress[] hostAddresses) {
    if (!hostName.equalsIgnoreCase(this.hostName)
        || hostAddresses.length != this.hostAddresses.length)
      return false;
    for (int i = 0; i < hostAddresses.length; i++) {
      boolean matchFound = false;
      for (int j = 0; j < this.hostAddresses.length; j++) {
        if (hostAddresses[i].equals(this.hostAddresses[j])) {
          matchFound = true;
          break;
        }
      }
      if (!matchFound)
        return false;
    }
    return true;
  }
  
}
