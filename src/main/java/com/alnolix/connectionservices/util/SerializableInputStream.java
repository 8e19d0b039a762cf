package com.alnolix.connectionservices.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * An InputStream that can pass through Java serialization. On deserialization it resolves to the
 * live stream the provider has registered under the same id, and all I/O is delegated to
 * streamImpl.
 */
public class SerializableInputStream
    extends InputStream implements Serializable
{
	/**
	 * The provider is transient; in a deserialized instance that it keeps, readResolve sets it to
	 * the provider of the JVM that reads it.
	 */
	private transient SerializableStreamProvider streamProvider;
	private String id;
	private SerializableInputStreamImpl streamImpl;
	

	protected SerializableInputStream(
	    SerializableStreamProvider streamProvider,
	    String id,
	    InputStream in,
	    int sleepTimeout,
	    int inactivityTimeout)
	{
	    this.streamProvider = streamProvider;
	    this.id = id;
	    this.streamImpl = new SerializableInputStreamImpl(
	        streamProvider,
	        id,
	        in,
	        sleepTimeout,
	        inactivityTimeout);
	}

	/**
	 * Takes over the given stream's id and shared implementation, then replaces the provider's
	 * registration so that this instance is the one found under that id. The order matters:
	 * unregistering first prevents a duplicate id.
	 */
	protected SerializableInputStream (SerializableInputStream stream)
        throws SerializableStreamException
    {
        this.streamProvider = stream.streamProvider;
        this.id = stream.id;
        this.streamImpl = stream.streamImpl;
        this.streamProvider.unregisterSerializableInputStream(id);
        this.streamProvider.registerSerializableInputStream(this);
    }

	String getId()
	{
		return this.id;
	}
	
	protected SerializableInputStreamImpl getStreamImpl()
	{
	    return this.streamImpl;
	}
	
	/** Reads the next byte of data from the input stream.
	  * The value byte is returned as an int in the range 0 to 255. If no byte is available because the end of the stream has been reached, the value -1 is returned. This method blocks until input data is available, the end of the stream is detected, or an exception is thrown.
	  * @return the next byte of data, or -1 if the end of the stream is reached.
	  * @throws java.io.IOException if an I/O error occurs.
	  */
	public int read() throws IOException
	{
	    return this.streamImpl.read();
	}
	
	/** Reads some number of bytes from the input stream and stores them into the buffer array b. The number of bytes actually read is returned as an integer.
	  * @param b - the buffer into which the data is read.
	  * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of the stream has been reached.
	  * @throws java.io.IOException
	  */
	public int read(byte[] b) throws IOException
	{
	    return this.streamImpl.read(b);
	}

	/** Reads up to len bytes of currently available data from the input stream into an array of bytes, starting at b[off].
	  * The number of bytes actually read is returned as an integer; it is 0 if no data is available.
	  * @param b - the buffer into which the data is read.
	  * @param off - the start offset in array b at which the data is written.
	  * @param len - the maximum number of bytes to read.
	  * @return the total number of bytes read into the buffer, or -1 if the end of the stream has been reached before any byte was read.
	  * @throws java.io.IOException
	  */
	public int read(byte[] b, int off, int len) throws IOException
	{
	    return this.streamImpl.read(b, off, len);
	}
	
	/**
	 * Skips over and discards n bytes of data from the input stream. The skip method may end up skipping over some smaller number of bytes, possibly 0. The actual number of bytes skipped is returned.
	 * @param n - the number of bytes to be skipped. 
	 * @return the actual number of bytes skipped. 
	 * @throws java.io.IOException - if an I/O error occurs. 
	 */
	public long skip(long n) throws IOException
	{
	    return this.streamImpl.skip(n);
	}

	/**
	 * Returns the number of bytes that can be read from the input stream without blocking.
	 * @return the number of bytes that can be read from the input stream without blocking.
	 * @throws java.io.IOException - if an I/O error occurs. 
	 */
	public int available() throws IOException
	{
	    return this.streamImpl.available();
	}
	
    /**
     * Always removes the registration. With false, the shared implementation stays open for
     * another wrapper that uses the same id.
     */
    protected void close(boolean closeStreamImpl) throws IOException
    {
        this.streamProvider.unregisterSerializableInputStream(this.id);
	    if (closeStreamImpl)
	        this.streamImpl.close(); 
    }

	/** Closes this input stream and releases any system resources associated with the stream. 
	  * @throws java.io.IOException
	  */
	public void close() throws IOException
	{ 
	    this.close(true);
	}
	
	public synchronized void mark(int readlimit)
	{
	    this.streamImpl.mark(readlimit);
	}
	
	public synchronized void reset() throws IOException 
	{
	    this.streamImpl.reset();
	}
	
	public boolean markSupported()
	{
	    return this.streamImpl.markSupported();
	}
	
	// On deserialization, resolve to the stream registered under the same id, if any
	protected Object readResolve() throws ObjectStreamException
	{
	    try
	    {
	        SerializableStreamProvider provider =
	            SerializableStreamProvider.getInstance();
	        SerializableInputStream stream =
	            provider.getSerializableInputStream(id);

	        // If no stream is registered under the id, this deserialized copy is kept, with this
	        // JVM's provider for close() to unregister it from.
	        if (stream == null) this.streamProvider = provider;
	        return stream != null ? stream : this;
	    } catch (Exception e) {
	        // Any lookup failure is rethrown as an ObjectStreamException subtype, as readResolve
	        // requires.
	        throw new SerializableStreamException(e.getMessage());
	    }
	}
}
