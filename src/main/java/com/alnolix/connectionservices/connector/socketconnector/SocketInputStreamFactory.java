package com.alnolix.connectionservices.connector.socketconnector;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Factory of socket input streams.
 */
public interface SocketInputStreamFactory
{
    /**
     * Creates a SocketInputStream using specified InputStream and 
     * serializes it if possible
     *
     * @param socket socket associated with the stream to construct
     * @param in used to create the input stream and to serialize its 
     *           input data if necessary and allowed
     * @param receiveTimeout the timeout, in milliseconds, or 0 to never timeout.
     * @return new input stream
     * @throws IOException if any I/O error occurs
     */
    public SocketInputStream createInputStream(Socket socket,
                                               InputStream in,
                                               int receiveTimeout)
    throws IOException;
    
    /**
     * Creates a default SocketInputStream
     * @param socket socket associated with the stream to construct
     * @param receiveTimeout the timeout, in milliseconds, or 0 to never timeout.
     * @return new input stream
     * @throws IOException if any I/O error occurs
     */
    public SocketInputStream createInputStream(Socket socket,
                                               int receiveTimeout)
    throws IOException;

}
