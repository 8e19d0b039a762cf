/*
 * Holds the local side of a serializable input stream. Reads go to a PushbackInputStream around
 * the given source, and AbstractSerializableStream supplies the closed state, the client socket
 * and the timeouts. setStream swaps that source for a socket's input or for another impl's source.
 * createStreamConnector passes the current source, the socket's output and the timeouts to a
 * StreamConnector, and its listener pushes pending socket bytes back in front of the source. Each
 * read, skip, mark and unread call first throws IllegalStateException once isClosed() is true, and
 * SerializableInputStream delegates its calls here.
 */
package com.alnolix.connectionservices.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.util.logging.Logger;

public class SerializableInputStreamImpl
    extends AbstractSerializableStream
{
	/**
	 * Capacity of the pushback buffer wrapped around the source; it also bounds how many bytes
	 * unread can push back before PushbackInputStream throws IOException.
	 */
	public static final int DEFAULT_PUSHBACK_BUFFER_SIZE = 1024;

	/**
	 * Transient, so it is not serialized; setStream and the transmission listener reassign it, and
	 * each read goes to whatever stream it holds at that moment.
	 */
	protected transient InputStream in;

	protected int pushbackBufferSize = DEFAULT_PUSHBACK_BUFFER_SIZE;
	
	

	protected static final Logger logger =
        Logger.getLogger("Millennium.SerializableInputStreamImpl");

	/**
	 * The listener acts only in onTransmissionCompleted, and only when the current source is a
	 * PushbackInputStream and the socket is still open; an IOException there is caught and not
	 * rethrown.
	 */
	protected StreamConnector createStreamConnector(Socket socket) throws IOException
	{
	    
	    StreamConnector streamConnector =
            new StreamConnector(
                this.in,
                socket.getOutputStream(),
                this.sleepTimeout,
    	        this.inactivityTimeout);

    	streamConnector.addStreamConnectorListener(new StreamConnectorListener()
	   	{
	   		public void onDataTransmitted(StreamConnectorEvent event) {}
	   		public void onTransmissionCompleted(StreamConnectorEvent event) {
	   			try {
					// Push bytes still pending on the socket back into the local stream
					if (SerializableInputStreamImpl.this.in instanceof PushbackInputStream &&
					        !socket.isClosed())
					{
						InputStream socketIn = socket.getInputStream();
						int bytes = socketIn.available();
						if (bytes > 0)
						{
			   				byte[] buf = new byte[bytes];
							// read may return fewer bytes than available reported, so only the
							// count actually read is unread, into a pushback buffer of their size
							// put in front of the stream, so that none is lost whatever the
							// stream's own buffer holds.
							bytes = socketIn.read(buf);
							SerializableInputStreamImpl.this.in = new PushbackInputStream(SerializableInputStreamImpl.this.in, bytes);
			   				((PushbackInputStream) SerializableInputStreamImpl.this.in).unread(buf, 0, bytes);
						}
						
					}
				} catch (IOException e) {
				}
	   		}
	   		public void onTransmissionFailed(StreamConnectorEvent event) {}
	   		public void onTransmissionIdled(StreamConnectorEvent event) {}
	   	});
	   	
	    return streamConnector;
	}

    protected SerializableInputStreamImpl(
	    SerializableStreamProvider streamProvider,
		String id,
		InputStream in,
		int sleepTimeout,
		int inactivityTimeout)
	{
        super(streamProvider, id, sleepTimeout, inactivityTimeout);
        
	    // Field initializers run after super returns, so pushbackBufferSize is already 1024 here
	    // and a plain stream gets wrapped; a stream that is already a PushbackInputStream is kept
	    // as is rather than wrapped a second time.
	    if (in instanceof PushbackInputStream)
	        this.in = in;
	    else
	        this.in =
	            (this.pushbackBufferSize > 0) ?
	                new PushbackInputStream(in, this.pushbackBufferSize) :
	                    in;
	}

 	protected void setStream(Socket socket) throws IOException
	{
    	// The timeout is set on the inherited clientSocket, not on the socket argument.
    	this.clientSocket.setSoTimeout(this.inactivityTimeout);
        // The null check guards the lock, since synchronizing on a null reference throws
        // NullPointerException.
        if (this.in != null)
        {
            synchronized (this.in)
            {
                this.in =
                    (this.pushbackBufferSize > 0) ?
                        new PushbackInputStream(socket.getInputStream(), this.pushbackBufferSize) :
                            socket.getInputStream();
            }
        }
        else
	        this.in =
	            (this.pushbackBufferSize > 0) ?
	                new PushbackInputStream(socket.getInputStream(), this.pushbackBufferSize) :
	                    socket.getInputStream();
	}

 	/**
 	 * The argument must be a SerializableInputStreamImpl or the cast throws ClassCastException,
 	 * and this.in must be non-null for the lock.
 	 */
 	protected void setStream(AbstractSerializableStream stream) throws IOException
	{
        synchronized (this.in)
        {
            this.in =
                ((SerializableInputStreamImpl) stream).in;
        }
	}

	
	public int read() throws IOException
	{
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		return this.in.read();
	}

	public int read(byte[] b) throws IOException
	{
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		return this.in.read(b);
	}

	/**
	 * Copies what available() reports; when nothing is ready, it blocks as InputStream.read does
	 * until at least one byte or the end of the stream, which returns -1.
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
	    int readCount = -1;
	    int total = 0;
	    int available = 0;
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		// Worked case: len 10 with 4 bytes available reads 4, so total is 4; if available() then
		// reports 0 the loop stops and 4 is returned without waiting for the other 6.
		while (
		        (available = this.in.available()) != 0 &&
		        readCount != 0 &&
		        total != len)
		{
            readCount = this.in.read(
                b, off + total,
                (available > len - total) ?
                    len - total :
                        available);
            // End of stream in the middle of the loop still returns what was already copied; -1
            // comes back only when nothing was.
            if (readCount == -1)
                return (total > 0) ? total : -1;
            
            total += readCount;
            if (readCount < len)
                logger.finest("read " + readCount + " of " + len + " bytes. Trying for more data.");
		}
		// Nothing was ready, so this falls back to one blocking read; a len of 0 skips it and
		// returns 0.
		if (total == 0 && len > 0)
			return this.in.read(b, off, len);
		return total;
	}

	public long skip(long n) throws IOException
	{
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		return this.in.skip(n);
	}
	
	public int available() throws IOException
	{
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		return this.in.available();
	}	

	public synchronized void mark(int readlimit)
	{
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		this.in.mark(readlimit);
	}
	
	public synchronized void reset() throws IOException 
	{
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		this.in.reset();
	}
	
	public boolean markSupported()
	{
		if (this.isClosed())
			throw new IllegalStateException("Stream is already closed");
		return this.in.markSupported();
	}

    /**
     * The source is closed before the base close; once isClosed() reports true, a further close
     * throws IllegalStateException rather than returning quietly.
     */
    public void close() throws IOException, IllegalStateException
    {
        if (this.isClosed())
            throw new IllegalStateException("Stream is already closed");
        
        this.in.close();
        
        super.close();
    }




    /**
     * True whenever the source is a PushbackInputStream, which the constructor and setStream give
     * it while pushbackBufferSize is positive.
     */
    public boolean isUnreadSupported()
    {
        if (this.in instanceof PushbackInputStream)
            return true;
        else
            return false;        
    }

    /**
     * Pushed-back bytes come back from the next reads before any new data from the source.
     */
    public void unread(int b) throws IOException
    {
        if (this.isClosed())
            throw new IllegalStateException("Stream is already closed");
        
        if (!this.isUnreadSupported())
            throw new IOException("Operation is not supported");
        
        ((PushbackInputStream) this.in).unread(b); 
    }

    public void unread(byte[] b, int off, int len) throws IOException
    {
        if (this.isClosed())
            throw new IllegalStateException("Stream is already closed");
        
        if (!this.isUnreadSupported())
            throw new IOException("Operation is not supported");
        
        ((PushbackInputStream) this.in).unread(b, off, len); 
    }

    public void unread(byte[] b) throws IOException 
    { 
        if (this.isClosed())
            throw new IllegalStateException("Stream is already closed");
        
        if (!this.isUnreadSupported())
            throw new IOException("Operation is not supported");
        
        ((PushbackInputStream) this.in).unread(b); 
    }
    
	protected void beforeSerialized() throws IOException
	{
        // Acts only for a serialized stream that has a client socket; the pending bytes are read
        // once, up to the count available() reports, and only the count actually read is written
        // back.
        if (this.isSerialized() && this.clientSocket != null)
        {
			// Echo bytes pending on the client socket back to the client
			InputStream in = this.clientSocket.getInputStream();
			int bytes = in.available();
			if (bytes > 0) {
				byte[] buf = new byte[bytes];
				bytes = in.read(buf);
				OutputStream out = this.clientSocket.getOutputStream();
				out.write(buf, 0, bytes);
				out.flush();
				System.out.println ("Client sent back: " + new String(buf));
			}
        }
	}
}
