/*
 * Wraps a SerializableOutputStreamImpl in a serializable OutputStream whose write and flush calls
 * go straight to that impl. Each wrapper is registered with a SerializableStreamProvider under its
 * id: the copy constructor moves that registration to the new wrapper, close drops it, and
 * readResolve swaps a deserialized copy for the wrapper registered under the same id in the
 * reading JVM.
 */
package com.alnolix.connectionservices.util;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.Serializable;

public class SerializableOutputStream
	extends OutputStream
	implements Serializable
{

	/**
	 * Transient, so a deserialized copy holds null here until readResolve keeps that copy and
	 * assigns the local provider.
	 */
	private transient SerializableStreamProvider streamProvider;
	private String id;
	private SerializableOutputStreamImpl streamImpl;

	protected SerializableOutputStream (
	    SerializableStreamProvider streamProvider,
	    String id,
	    OutputStream out,
	    int sleepTimeout,
	    int inactivityTimeout)
	{
		this.streamProvider = streamProvider;
		this.id = id;
		this.streamImpl = new SerializableOutputStreamImpl(
				streamProvider,
				id,
				out,
				sleepTimeout,
				inactivityTimeout);
	}

	/**
	 * The new wrapper shares the impl of the one passed in; unregistering before registering
	 * leaves the provider mapping the id to this wrapper.
	 */
	public SerializableOutputStream (SerializableOutputStream stream)
        throws SerializableStreamException
    {
        this.streamProvider = stream.streamProvider;
        this.id = stream.id;
        this.streamImpl = stream.streamImpl;
		this.streamProvider.unregisterSerializableOutputStream(id);
		this.streamProvider.registerSerializableOutputStream(this);
    }


	String getId()
	{
		return this.id;
	}
	
	protected SerializableOutputStreamImpl getStreamImpl()
	{
	    return this.streamImpl;
	}
	
	public void write(int b) throws IOException
	{
	    this.streamImpl.write(b);
	}
	
	public void write(byte[] b) throws IOException
	{
	    this.streamImpl.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
	    this.streamImpl.write(b, off, len);
	}
	
	public void flush() throws IOException
	{
	    this.streamImpl.flush();
	}
	
    /**
     * Passing false drops only the registration and leaves the impl open, since other wrappers may
     * share it.
     */
    protected void close(boolean closeStreamImpl) throws IOException
    {
        this.streamProvider.unregisterSerializableOutputStream(this.id);
	    if (closeStreamImpl)
	        this.streamImpl.close();
    }

	/** Closes this output stream and releases any system resources associated with the stream. 
	  * @throws java.io.IOException
	  */
	public void close() throws IOException
	{ 
	    this.close(true);
	}

	// On deserialization, resolve to the stream registered under the same id, if any
	protected Object readResolve() throws ObjectStreamException
	{
	    try
	    {
	        SerializableStreamProvider provider =
	            SerializableStreamProvider.getInstance();
	        SerializableOutputStream stream =
	            provider.getSerializableOutputStream(id);
	        
	        // Keeps this copy when nothing is registered, with this JVM's provider for close() to
	        // unregister it from.
	        if (stream == null) this.streamProvider = provider;
	        return stream != null ? stream : this;
	    }
	    catch (Exception e)
	    {
	        // Any failure in the lookup is rethrown as SerializableStreamException carrying only
	        // the message, because readResolve may throw only ObjectStreamException types.
	        throw new SerializableStreamException(e.getMessage());
	    }
	}
	
	


}
