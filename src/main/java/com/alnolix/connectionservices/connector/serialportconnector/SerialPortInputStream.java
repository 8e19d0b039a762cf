package com.alnolix.connectionservices.connector.serialportconnector;

import com.alnolix.connectionservices.connector.AbstractConnectorInputStream;
import com.alnolix.connectionservices.util.SerializableInputStream;
import com.alnolix.connectionservices.util.SerializableInputStreamImpl;

import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;

/**
 * RS232 input stream class. This stream is returned by RS232 connection instance.
 */
public class SerialPortInputStream extends AbstractConnectorInputStream {
    /**
     * Package friendly constructor. Used internally mainly by the RS232 connection.
     * @param port serial port this stream is intended to read data from.
     * @param inputStream serial port input stream
     * @param receiveTimeout serial port receive timeout. If is -1 then use port's property value.
     * @throws IOException if an I/O error occurs.
     */
    protected SerialPortInputStream(SerialPort port,
                                    SerializableInputStream inputStream,
                                    int receiveTimeout) throws IOException {
        super(inputStream, receiveTimeout);
        this.port = port;
        // A negative timeout means "keep the port's own setting"; only zero or more is pushed to
        // the port.
        if(receiveTimeout >= 0) setReceiveTimeout(receiveTimeout);
    }

    /**
     * Returns the receive timeout in milliseconds.
     * If receive timeout is not enabled, returns -1.
     * @return the receive timeout in milliseconds.
     * @throws IllegalStateException if stream is closed.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public int getReceiveTimeout() throws IOException {
        if(closed) throw new IllegalStateException("Stream is already closed");

        final SerializableInputStreamImpl streamImpl = getStreamImpl();

        // While the stream is live the port is the source of truth; once serialized the port is
        // gone (it is transient) and the stored value is used.
        if (!streamImpl.isSerialized()) {
            // Return original stream value if one was set.
            int receiveTimeout = super.getReceiveTimeout();
            // -1 from the superclass means no value was stored, so the port's current timeout is
            // reported instead.
            return (receiveTimeout == -1) ?
                    port.getReceiveTimeout() : receiveTimeout;
        }
        // Get the overridden value in the case of deserialization
        return super.getReceiveTimeout();
    }

    /**
     * Sets the receive timeout in milliseconds.
     * If receive timeout is set to 0, disables receive timeout.
     * @param receiveTimeout milliseconds to wait while reading.
     * @throws IllegalStateException if stream is closed.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void setReceiveTimeout(int receiveTimeout) throws IOException {
        if(closed) throw new IllegalStateException("Stream is already closed");

        final SerializableInputStreamImpl streamImpl = getStreamImpl();
        // A live stream sets the timeout on the port itself; the port's unsupported-operation
        // error is rethrown as IOException.
        if(!streamImpl.isSerialized()) {
            try {
                port.enableReceiveTimeout(receiveTimeout);
            } catch (UnsupportedCommOperationException e) {
                throw new IOException(e.getMessage());
            }
        } else {
            super.setReceiveTimeout(receiveTimeout);
        }
    }

    /**
     * Closes the stream.
     * @throws IllegalStateException if stream is already closed.
     * @throws IOException if stream is not serialized
     *                     and an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        if(closed) throw new IllegalStateException("Input stream is already closed");

        // A live stream closes through close(false), a serialized one through the plain close;
        // what the flag does is decided by the superclass.
        if(getStreamImpl().isSerialized()) {
            super.close();
        } else {
            super.close(false);
        }

        // The flag is set only after a successful close, so a failed close may be retried.
        closed = true;
    }

    private boolean closed = false;
    private transient SerialPort port;
}
