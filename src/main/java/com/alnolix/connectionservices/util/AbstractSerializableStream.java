package com.alnolix.connectionservices.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Common base of the serializable stream implementations. This class cannot be
 * instantiated directly and should be customized in subclasses.
 */
public abstract class AbstractSerializableStream
                implements Serializable {

    /**
     * Create a new object instance.
     * @param streamProvider - the stream provider
     *        reference for this AbstractSerializableStream instance.
     * @param id - identifier of the AbstractSerializableStream.
     * @param sleepTimeout - interval, ms, between to sequential read/write operations.
     * @param inactivityTimeout - waiting a new data portion interval, ms.
     */
    protected AbstractSerializableStream (SerializableStreamProvider streamProvider,
            String id, int sleepTimeout, int inactivityTimeout) {

        this.streamProvider = streamProvider;
        // The host name, addresses and port are copied now because they are the only fields
        // written on serialization; the provider reference itself is transient.
        this.serverName = streamProvider.getHostName();
        this.serverAddresses = streamProvider.getHostAddresses();
        this.serverPort = streamProvider.getPort();
        this.id = id;
        this.sleepTimeout = sleepTimeout;
        this.inactivityTimeout = inactivityTimeout;
    }

    /**
     * Get the idling interval the stream connector thread sleeps after
     * any read/write operation.
     * @see StreamConnector#getSleepTimeout()
     */
    public int getSleepTimeout () {
        return this.sleepTimeout;
    }

    /**
     * Set the idling interval the stream connector thread sleeps after
     * any read/write operation.
     * @see StreamConnector#setSleepTimeout(int)
     */
    public void setSleepTimeout (int timeout) {
        this.sleepTimeout = timeout;
    }

    /**
     * Get the timeout the stream connector thread is waiting next data portion.
     * @see StreamConnector#getInactivityTimeout()
     */
    public int getInactivityTimeout () {
        return this.inactivityTimeout;
    }

    /**
     * Set the timeout the stream connector thread is waiting next data portion.
     * @see StreamConnector#setInactivityTimeout(int)
     */
    public void setInactivityTimeout (int timeout)
            throws IOException {

        // The new value is kept even when no socket exists, so it applies to a later connection.
        this.inactivityTimeout = timeout;
        // The client socket's read timeout should be set immediately to notify
        // the stream connector thread to change its behavior. 
        if (isSerialized() && clientSocket != null) {
            clientSocket.setSoTimeout(timeout);
        }
    }

    /**
     * Create a stream connector object with input/output streams, provided by the
     * specified Socket object.
     * @param with - a socket the stream connector should be created with.
     * @return a new StreamConnector instance.
     */
    protected abstract StreamConnector createStreamConnector (Socket with)
            throws IOException;

    /**
     * Create a stream connector object. The local instance of this AbstractSerializableStream
     * is then joined with the passed socket are transmitted over the socket's server.
     * @param with - a socket the stream connector should be created with.
     * @return a new StreamConnector instance.
     */
    public StreamConnector join (Socket with)
            throws IOException, IllegalStateException {

        // A second join while the connector is still running would replace and orphan the running
        // connector.
        if (this.isConnected()) {
            throw new IllegalStateException("The stream and its serialized instance are joined");
        };
        this.streamConnector = this.createStreamConnector(with);
        // Synchronous notification is chosen for a joined connector; the caller drives it through
        // the returned object.
        this.streamConnector.setAsynchronousNotification(false);
        return this.streamConnector;
    }

    /**
     * Check if this stream is connected to a client, or not.
     * 
     * @return <b>true</b> if stream is connected to a client
     */
    public boolean isConnected () {

        // An original instance counts as connected only while its connector runs; a deserialized
        // copy counts as connected while it holds a client socket.
        return (!this.serialized && this.streamConnector != null && this.streamConnector.isRunning()) ||
               (this.serialized && this.clientSocket != null);
    }

    /**
     * Get the state of this stream.
     * @return <b>true</b> if the stream is closed
     */
    public boolean isClosed () {
        return this.closed;
    }

    /**
     * Get the flag which indicates if this instance of AbstractSerializableStream
     * is serialized copy of those originally preserved in SerializableStreamProvider.
     *
     * @return <b>true</b> if this AbstractSerializableStream is a serialized object instance.
     */
    public boolean isSerialized () {
        return this.serialized;
    }

    /**
     * Close the stream.
     *
     * @throws IOException if stopping the stream connector is interrupted or the socket cannot be closed.
     * @throws IllegalStateException if the stream is already closed, or is serialized and not connected.
     */
    public void close ()
            throws IOException, IllegalStateException {

        // Closing twice is rejected rather than ignored, so callers must check isClosed first.
        if (this.isClosed()) {
            throw new IllegalStateException("Stream is already closed");
        }
        if (!this.isSerialized()) {
            // We can safely close the stream only if this is an original instance
            // of this AbstractSerializableStream, i.e. if it is unserialized one.
            if (this.streamConnector != null) {
                // Locking the connector keeps its stop and release in one step against other
                // threads holding the same monitor.
                synchronized (this.streamConnector) {
                    if (!this.streamConnector.isCompleted()) {
                        // Stream connector may be already completed
                        // due to failure or end of data.
                        try {
                            this.streamConnector.stop();
                        } catch (InterruptedException e) {
                            throw new IOException("Stream connector stopping is interrupted: "+e.getMessage());
                        }
                    }
                    // The reference is dropped even when the connector had already completed, so
                    // isConnected reports false afterwards.
                    this.streamConnector = null;
                }
            }
        } else {
            // If a stream is serialized, we just need to close its channel
            // with the server.
            if (!this.isConnected()) {
                // A deserialized copy whose socket was never opened or was already dropped cannot
                // be closed.
                throw new IllegalStateException("Stream is not currently connected");
            }
            if (this.clientSocket != null && !this.clientSocket.isClosed()) {
                this.clientSocket.close();
                this.clientSocket = null;
            }
        }
        // Reached only when no exception was thrown above, so a failed stop leaves the stream
        // open.
        this.closed = true;
    }

    /**
     * Called to notify the subclass implementation that some required
     * actions should be performed right before this object will be
     * serialized. The supplied AbstractSerializableStream implementation does nothing.
     */
    protected void beforeSerialized ()
            throws IOException {
    }

    /**
     * Write this object instance for transferring to client side in a serialized form.
     * A serialized instance is closed before being written again.
     * 
     * @param out - an ObjectOutputStream where this object must be
     *        serialized to.
     * @throws IOException
     */
    private void writeObject (ObjectOutputStream out)
            throws IOException {

        // Subclass hook runs before the state check, so it sees the instance still connected.
        this.beforeSerialized();

        // Disconnect a serialized instance from the server
        if (this.isSerialized()) {
            // A copy being passed on again gives up its own socket first, so only the newest copy
            // talks to the server.
            this.close();
        }
        // Write data to serialized stream
        out.writeObject(this.serverName);
        // The address count is written before the addresses; readObject expects exactly this order
        // and count.
        out.writeInt(this.serverAddresses.length);
        for (int i = 0; i < this.serverAddresses.length; i++) {
            out.writeObject(this.serverAddresses[i]);
        }
        // Field order here must match readObject field by field; changing one side alone breaks
        // deserialization.
        out.writeInt(this.serverPort);
        out.writeObject(this.id);
        out.writeInt(this.sleepTimeout);
        out.writeInt(this.inactivityTimeout);
    }

    /**
     * Connect to the server. If there are several server addresses, the site-local
     * ones are skipped and the others are tried up to the first successful connection.
     *
     * @param addresses - available server addresses
     * @param port      - server port
     */
    private Socket connect(InetAddress[] addresses, int port)
            throws IOException {

        // Holds the last failure so the final message reports why the last tried address failed.
        IOException exception = null;
        for (int i = 0; i < addresses.length; i++) {
            // With one address it is tried even if site-local; with several, site-local ones are
            // skipped. If every address is skipped, the loop ends with exception still null.
            if (addresses.length == 1 ||
                addresses.length > 1 && !addresses[i].isSiteLocalAddress()
                ) {
                try {
                    // The first address that accepts a connection wins; remaining addresses are
                    // not tried.
                    return new Socket(addresses[i], port);

                } catch (IOException e) {
                    exception = e;
                }
            }
        }
        // Reached when all candidates failed or were skipped.
        throw new IOException("Unable to connect to any SerializableInputStreamImpl server addresses: "+exception);
    }

    /**
     * Try to negotiate with server to get the I/O stream associated with this instance of
     * AbstractSerializableStream object. This stream was created at the server side before
     * this instance of AbstractSerializableStream was sent to client's side in a serialized form.
     * @throws IOException if the server response has error code or the reading/writing fails.
     */
    private void negotiateWithServer (InputStream in, OutputStream out)
            throws IOException {

        // Send identifier of this stream to server for re-pairing
        ObjectOutputStream oout = new ObjectOutputStream(out);
        // The id is the only key the server gets to pair this copy with its original stream.
        oout.writeObject(this.id);
        oout.flush();
        // Wait here for a while to prevent a few writings together.
        try { Thread.sleep(100); } catch (InterruptedException e) {}

        ObjectInputStream oin = new ObjectInputStream(in);
        // The reply is one control byte; on NACK a second byte carries the error code.
        byte retcode = oin.readByte();
        if (retcode == SerializableStreamProvider.CTRLCHAR_ACK) {
            // Negotiation completed
            return;

        }else if (retcode == SerializableStreamProvider.CTRLCHAR_NACK) {
            byte error = oin.readByte();
            // Codes 1 to 3 get specific messages; any other code falls through to the generic
            // invalid-response error.
            switch (error) {
                case SerializableStreamProvider.ERROR_INVALID_ID_FORMAT:
                    throw new IOException("Negotiation error: Server unable to recognise a client");
                case SerializableStreamProvider.ERROR_STREAM_NOT_FOUND:
                    throw new IOException("Negotiation error: Original stream not found or no more exists");
                case SerializableStreamProvider.ERROR_STREAM_BUSY:
                    throw new IOException("Negotiation error: Original stream is used by another serialized stream");
            }
        }
        throw new IOException("Negotiation error: Invalid response from server");
    }

    /**
     * Set or change the local instance of the stream associated with this
     * instance of the AbstractSerializableStream implementation.
     */
    abstract protected void setStream (Socket clientSocket)
            throws IOException;

     /**
     * Change the stream of this instance of the AbstractSerializableStream implementation.
     * The new stream should be got from the
     * existing instance of the AbstractSerializableStream passed as the parameter.
     */
    abstract protected void setStream (AbstractSerializableStream serializedInstance)
            throws IOException;

    /**
     * Read this object instance from the incoming stream, and save its values in this object fields.
     */
    private void readObject (ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        this.serverName    = (String) in.readObject();
        int num            = in.readInt();
        // A negative count is rejected here; without it the stream would be treated as having zero
        // addresses.
        if (num < 0) {
            throw new InvalidObjectException("Invalid number of server addresses: "+num);
        }
        // The array grows with the addresses actually present in the stream,
        // so that the declared count alone does not determine the allocation.
        List<InetAddress> addresses = new ArrayList<InetAddress>();
        for (int i = 0; i < num; i++) {
            addresses.add((InetAddress) in.readObject());
        }
        // With a count of zero the result is an empty array, so connect would throw without trying
        // anything.
        this.serverAddresses = addresses.toArray(new InetAddress[addresses.size()]);
        this.serverPort       = in.readInt();
        // The port must fit an unsigned 16-bit value, 0 to 65535, before a Socket is built from
        // it.
        if (this.serverPort < 0 || this.serverPort > 0xFFFF) {
            throw new InvalidObjectException("Invalid server port: "+this.serverPort);
        }
        this.id               = (String) in.readObject();
        this.sleepTimeout     = in.readInt();
        this.inactivityTimeout= in.readInt();
    }

    /**
     * Resolve the deserialized instance. If the provider still holds the original
     * stream with the same identifier, that original is returned after its stream
     * connector is stopped. Otherwise a connection to the server is opened,
     * negotiated, and used as the stream of this serialized instance.
     *
     * @throws ObjectStreamException if the stream cannot be resolved.
     */
    protected Object readResolve ()
            throws ObjectStreamException {

        try {
            // The provider is queried first for a preserved original stream; only if
            // there is none, the stream is re-created through negotiation with the server.
            SerializableStreamProvider provider = SerializableStreamProvider.getInstance();
            // Lookup by id; a hit means the copy was deserialized in the same process as the
            // original.
            AbstractSerializableStream stream = provider.getSerializableStreamImpl(this.id);
            if (stream != null) {
                // The original stream may have its own stream connector thread.
                // This thread must be stopped before the original is
                // returned instead of this serialized instance.
                if (stream.streamConnector != null &&
                    !stream.streamConnector.isCompleted()) {

                    // The original's connector is stopped so that the original can be handed out
                    // without its thread still pumping data.
                    stream.streamConnector.stop();
                }
                return stream;
            }
            // A local server is reached over localhost instead of the recorded addresses.
            if (provider.isLocalHost(this.serverName, this.serverAddresses)) {
                // If the server is on the same machine, use loopback interface
                this.clientSocket = new Socket("localhost", this.serverPort);
            } else {
                this.clientSocket = this.connect(this.serverAddresses, this.serverPort);
            }
            // Prepare me for negotiation
            this.serialized = true;
            this.negotiateWithServer(this.clientSocket.getInputStream(), this.clientSocket.getOutputStream());
            this.setStream(this.clientSocket);
            return this;

        } catch (Exception e) {
            // A socket already opened to the server is closed.
            if (this.clientSocket != null) {
                try {
                    this.clientSocket.close();
                } catch (IOException ex) {
                }
            }
            // Every failure, including runtime ones, is wrapped so readResolve only raises an
            // ObjectStreamException type; the original cause's stack is not kept.
            throw new SerializableStreamException(e.getMessage());
        }
    }

    /**
     * Transient fields are not written by default serialization; writeObject and readObject carry
     * id and timeouts explicitly, while streamProvider stays null in a copy.
     */
    protected transient SerializableStreamProvider streamProvider;
    protected transient String id;
    protected transient int sleepTimeout;         // ms
    protected transient int inactivityTimeout;    // ms

    /**
     * These non-transient fields are still written only by the custom writeObject, not by default
     * serialization.
     */
    private String serverName;
    private InetAddress serverAddresses[];
    private int serverPort;
    private transient StreamConnector streamConnector;
    protected transient Socket clientSocket;
    private transient boolean serialized = false;
    private transient boolean closed = false;

    protected static final transient Logger logger = Logger.getLogger("AbstractSerializableStream");
}
