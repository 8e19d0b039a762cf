package com.alnolix.connectionservices.connector.serialportconnector;

import com.alnolix.connectionservices.connector.AbstractConnectorOutputStreamFactory;

import gnu.io.SerialPort;

import java.io.IOException;
import java.io.OutputStream;

/**
 * RS232 output stream factory class.
 */
public class SerialPortOutputStreamFactoryImpl extends AbstractConnectorOutputStreamFactory 
                                               implements SerialPortOutputStreamFactory {
    /**
     * Creates or returns existing SerialPortOutputStreamFactoryImpl instance.
     *
     * @return non null SerialPortOutputStreamFactoryImpl object instance.
     */
    public static SerialPortOutputStreamFactoryImpl getInstance() {
        // Lazy singleton without synchronization; concurrent first calls may create more than one
        // instance.
        if(instance == null) instance = new SerialPortOutputStreamFactoryImpl();
        return instance;
    }

    private SerialPortOutputStreamFactoryImpl() {}

    /**
     * Creates instance of SerialPortOutputStream.
     *
     * @param port      a SerialPort instance this stream is intended to write data to.
     * @param out       a SerialPort output stream instance.
     * @return non null SerialPortOutputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    public SerialPortOutputStream createOutputStream(SerialPort port,
                                                     OutputStream out) throws IOException {
        return new SerialPortOutputStream(port, createSerializableOutputStream(out));
    }

    /**
     * Creates instance of SerialPortOutputStream.
     *
     * @param port      a SerialPort instance this stream is intended to write data to.
     * @return non null SerialPortOutputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    public SerialPortOutputStream createOutputStream(SerialPort port) throws IOException {
        // Uses the port's own output stream with the default buffer size of the serializable
        // wrapper.
        return createOutputStream(port, port.getOutputStream());
    }

    /**
     * Creates instance of SerialPortOutputStream.
     *
     * @param port      a SerialPort instance this stream is intended to write data to.
     * @param out       a SerialPort output stream instance.
     * @param buffSize  internal stream buffer size.
     * @return non null SerialPortOutputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    public SerialPortOutputStream createOutputStream(SerialPort port, OutputStream out, int buffSize) throws IOException {
        // buffSize sizes the wrapper's internal buffer, not the port's output buffer.
        return new SerialPortOutputStream(port, createSerializableOutputStream(out, buffSize));
    }

    /**
     * Creates instance of SerialPortOutputStream.
     *
     * @param port      a SerialPort instance this stream is intended to write data to.
     * @param buffSize  internal stream buffer size.
     * @return non null SerialPortOutputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    public SerialPortOutputStream createOutputStream(SerialPort port, int buffSize) throws IOException {
        // The port must already be open for getOutputStream to return a usable stream.
        return createOutputStream(port, port.getOutputStream(), buffSize);
    }

    private static SerialPortOutputStreamFactoryImpl instance;
}
