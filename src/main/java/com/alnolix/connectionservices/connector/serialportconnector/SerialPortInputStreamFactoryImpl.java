package com.alnolix.connectionservices.connector.serialportconnector;

import com.alnolix.connectionservices.connector.AbstractConnectorInputStreamFactory;

import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serial port input stream factory. Streams are wrapped in a serializable stream before being
 * bound to the port.
 */
public class SerialPortInputStreamFactoryImpl extends AbstractConnectorInputStreamFactory
                                              implements SerialPortInputStreamFactory {
    /**
     * Creates or returns existing SerialPortInputStreamFactoryImpl instance.
     *
     * @return non null SerialPortInputStreamFactoryImpl object instance.
     */
    public static SerialPortInputStreamFactoryImpl getInstance() {
        // Lazy singleton without synchronization; two threads calling at once may each create an
        // instance.
        if(instance == null) instance = new SerialPortInputStreamFactoryImpl();
        return instance;
    }

    private SerialPortInputStreamFactoryImpl() {}

    /**
     * Creates instance of SerialPortInputStream.
     *
     * @param port  a SerialPort instance this stream is intended to read data from.
     * @param in    a SerialPort input stream instance.
     * @param receiveTimeout read timeout property value or -1.
     * @return non null SerialPortInputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    public SerialPortInputStream createInputStream(SerialPort port,
                                                   InputStream in, int receiveTimeout) throws IOException {
        return new SerialPortInputStream(port, createSerializableInputStream(in), receiveTimeout);
    }

    /**
     * Creates instance of SerialPortInputStream.
     *
     * @param port      a SerialPort instance this stream is intended to read data from.
     * @param receiveTimeout read timeout property value or -1.
     * @return non null SerialPortInputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    public SerialPortInputStream createInputStream(SerialPort port, int receiveTimeout) throws IOException {
        // Uses the port's own input stream; the port must already be open.
        return createInputStream(port, port.getInputStream(), receiveTimeout);
    }

    /**
     * Creates instance of SerialPortInputStream.
     *
     * @param port  a SerialPort instance this stream is intended to read data from.
     * @return non null SerialPortInputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    public SerialPortInputStream createInputStream(SerialPort port) throws IOException {
        // -1 leaves the receive timeout as configured on the port.
        return createInputStream(port, -1);
    }

    private static SerialPortInputStreamFactoryImpl instance;
}
