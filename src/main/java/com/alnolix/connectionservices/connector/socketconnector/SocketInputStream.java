package com.alnolix.connectionservices.connector.socketconnector;

import com.alnolix.connectionservices.connector.AbstractConnectorInputStream;
import com.alnolix.connectionservices.util.SerializableInputStream;
import com.alnolix.connectionservices.util.SerializableInputStreamImpl;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * This class is used by connector for getting input stream from a socket.
 * It extends AbstractConnectorInputStream for common features of InputStream 
 * implementation.
 */
public class SocketInputStream extends AbstractConnectorInputStream 
{
    private transient Socket socket; // Needed for setting timeout

    /**
     * Socket input stream constructor.
     * Creates SocketInputStream using specified stream and timeout.
     * 
     * @param socket socket associated with the stream to construct
     * @param in the input stream specified
     * @param timeout the time interval considered as a timed out read operation.   
     *
     * @throws IOException if an I/O error occurs while constructing the stream or setting the timeout.
     */
    protected SocketInputStream(Socket socket, SerializableInputStream in, int timeout) throws IOException 
    {
        super(in, timeout);
        
        this.socket = socket;
        // A negative timeout such as -1 leaves the socket's own SO_TIMEOUT untouched.
        if (timeout >= 0)
        {
            setReceiveTimeout(timeout);
        }
    }

    /**
     * Returns setting for the socket input stream timeout of useful reading
     * 
     * @return the timeout, in ms.
     * 
     * @throws IOException if an I/O error occurs.
     * @throws IllegalStateException if this InputStream is closed.
     */
    public int getReceiveTimeout() throws IOException
    {
        // Calling on a closed stream is an IllegalStateException, not an IOException.
        if (getStreamImpl().isClosed())
        {
            throw new IllegalStateException("Input stream is already closed");
        }
    
        SerializableInputStreamImpl impl = getStreamImpl();
        if (!impl.isSerialized())
        {
            // For a non-serialized stream, a base value of -1 means "not set", and the socket's
            // SO_TIMEOUT is reported instead.
            int timeout = super.getReceiveTimeout();
            if (timeout == -1)
            {
                timeout = socket.getSoTimeout();
            }
            return timeout;
        }
        return super.getReceiveTimeout();
    }

    /**
     * Sets timeout for the socket input stream timeout of useful reading.
     * For a non-serialized stream this calls java.net.Socket.setSoTimeout(timeout).
     * If the timeout is 0 it means that incoming reading operation on this stream never timeout
     * 
     * @param timeout the timeout, in milliseconds, or 0 to never timeout.
     * 
     * @throws IOException if an I/O error occurs.
     * @throws IllegalStateException if this InputStream is closed.
     */
    public void setReceiveTimeout(int timeout) throws IOException
    {
        if (getStreamImpl().isClosed())
        {
            throw new IllegalStateException("Input stream is already closed");
        }
    
        SerializableInputStreamImpl impl = getStreamImpl();
        // Non-serialized streams apply the timeout directly to the socket; serialized ones keep it
        // in the base stream. A SocketException is rethrown as IOException carrying only its
        // message.
        if (!impl.isSerialized())
        {
            try {
                this.socket.setSoTimeout(timeout);
            } catch (SocketException e) {
                throw new IOException(e.getMessage());
            }
        }
        else
        {
            super.setReceiveTimeout(timeout);
        }
    }
}
