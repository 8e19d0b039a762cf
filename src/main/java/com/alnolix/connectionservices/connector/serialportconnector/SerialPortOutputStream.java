package com.alnolix.connectionservices.connector.serialportconnector;

import com.alnolix.connectionservices.connector.AbstractConnectorOutputStream;
import com.alnolix.connectionservices.util.SerializableOutputStream;

import gnu.io.SerialPort;

import java.io.IOException;

/**
 * RS232 output stream class. This stream is returned by RS232 connection instance.
 */
public class SerialPortOutputStream extends AbstractConnectorOutputStream {
    /**
     * Creates the stream. Used internally mainly by the RS232 connection.
     */
    public SerialPortOutputStream(SerialPort port,
                                  SerializableOutputStream outputStream) throws IOException {
        super(outputStream);
        this.port = port;
    }

    /**
     * Closes the stream.
     * @throws IllegalStateException if stream is already closed.
     * @throws IOException if stream is not serialized
     *                     and an I/O error occurs.
     */
    @Override
    public void close() throws IOException, IllegalStateException {
        if(closed) throw new IllegalStateException("Output stream is already closed");

        // Same close rule as the input stream: close(false) while live, plain close once
        // serialized.
        if(getStreamImpl().isSerialized()) {
            super.close();
        } else {
            super.close(false);
        }

        closed = true;
    }

    /**
     * Sets the output buffer size used by the stream.
     * @param size buffer size to set.
     * @throws IllegalStateException if stream is already closed.
     * @throws IOException if the buffer size can not be set.
     */
    @Override
    public void setBufferSize(int size) throws IOException {
        if(closed) throw new IllegalStateException("Input stream is already closed");
        // A live stream resizes the port's output buffer; once serialized the port is gone, so the
        // size is kept by the superclass.
        if(!getStreamImpl().isSerialized()) {
            try {
                port.setOutputBufferSize(size);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        } else {
            super.setBufferSize(size);
        }
    }

    /**
     * Transmit timeout is not supported; always throws.
     * @return never returns normally.
     * @throws IllegalStateException if stream is already closed.
     * @throws UnsupportedOperationException if stream is open.
     * @throws IOException if an I/O error occurs.
     */
    public int getTransmitTimeout() throws IOException {
        // A closed stream reports IllegalStateException first; an open one always reports the
        // operation as unsupported.
        if(closed) throw new IllegalStateException("Input stream is already closed");

        // Java serial ports do not support transmit timeout.
        throw new UnsupportedOperationException("Transmit timeout is not supported by original output stream");
    }

    /**
     * Transmit timeout is not supported; always throws.
     * @param transmitTimeout ignored.
     * @throws IllegalStateException if stream is closed.
     * @throws IOException if stream is open.
     */
    @Override
    public void setTransmitTimeout(int transmitTimeout) throws IOException {
        // Unlike the getter, this signals lack of support with IOException rather than
        // UnsupportedOperationException.
        if(closed) throw new IllegalStateException("Input stream is already closed");

        // Java serial ports do not support transmit timeout.
        throw new IOException("Transmit timeout is not supported by original output stream");
    }

    private boolean closed = false;
    private transient SerialPort port;
}
