/*
 * Holds the local side of a serializable output stream: writes and flushes go to the current out
 * target after an isClosed() check, with the closed state, client socket and timeouts coming from
 * AbstractSerializableStream. setStream redirects out to a socket's output or to another impl's
 * target, and createStreamConnector passes the socket's input, the current target and the timeouts
 * to a StreamConnector.
 */
package com.alnolix.connectionservices.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class SerializableOutputStreamImpl
    extends AbstractSerializableStream
{
    /**
     * Transient, so a deserialized copy holds null here until setStream assigns a target.
     */
    private transient OutputStream out;
    
    
	protected StreamConnector createStreamConnector(Socket socket) throws IOException
	{
	    
        return new StreamConnector(
                socket.getInputStream(),
                this.out,
                this.sleepTimeout,
    	        this.inactivityTimeout);
	}
	
    protected SerializableOutputStreamImpl (
	    SerializableStreamProvider streamProvider,
	    String id,
	    OutputStream out,
	    int sleepTimeout,
	    int inactivityTimeout)
	{
        super(streamProvider, id, sleepTimeout, inactivityTimeout);
        
	    this.out = out;
	}

	protected void setStream(Socket socket) throws IOException
    {
        if (this.out != null)
        {
            // The null check guards the lock, since synchronizing on null throws
            // NullPointerException; the old target is replaced without being closed.
            synchronized (this.out)
            {
                this.out = socket.getOutputStream();
            }
        }
        else
            this.out = socket.getOutputStream();
    }

	protected void setStream(AbstractSerializableStream stream) throws IOException
    {
        synchronized (this.out)
        {
            // The argument must be a SerializableOutputStreamImpl or the cast throws
            // ClassCastException, and this.out must be non-null for the lock.
            this.out = ((SerializableOutputStreamImpl) stream).out;
        }
    }

	public void write(int b) throws IOException
	{
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		this.out.write(b);
	}
	
	public void write(byte[] b) throws IOException
	{
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		this.out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		this.out.write(b, off, len);
	}
	
	public void flush() throws IOException
	{
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		this.out.flush();
	}

    public void close() throws IOException, IllegalStateException
    {
        if (this.isClosed())
            throw new IllegalStateException("Stream is already closed");
        
        // The target is closed before the base close, and a second call is rejected by the guard
        // above once isClosed() reports true.
        this.out.close();
        
        super.close();
    }

    public void setBufferSize(int size) throws IOException, IllegalStateException
    {
        if (this.isClosed())
            throw new IllegalStateException("Stream is already closed");

        // Only a serialized impl with a client socket can change the send buffer size; any other
        // state throws IllegalStateException instead of ignoring the size.
        if (this.isSerialized() && this.clientSocket != null)
            this.clientSocket.setSendBufferSize(size);
        else
            throw new IllegalStateException(
            		        "Unable to modify size of output buffer: " +
                    		"output stream is not serialized or not bound to the original stream"
            		);
            
    }

}
