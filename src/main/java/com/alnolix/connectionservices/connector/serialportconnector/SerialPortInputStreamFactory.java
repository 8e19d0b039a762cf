package com.alnolix.connectionservices.connector.serialportconnector;

import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;

/**
 * RS232 input stream factory interface
 * @see com.alnolix.connectionservices.connector.serialportconnector.SerialPortInputStream
 */
public interface SerialPortInputStreamFactory {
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
    SerialPortInputStream createInputStream(SerialPort port,
                                            InputStream in,
                                            int receiveTimeout) throws IOException;
    /**
     * Creates instance of SerialPortInputStream.
     *
     * @param port      a SerialPort instance this stream is intended to read data from.
     * @param receiveTimeout read timeout property value or -1.
     * @return non null SerialPortInputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    SerialPortInputStream createInputStream(SerialPort port,
                                            int receiveTimeout) throws IOException;
    /**
     * Creates instance of SerialPortInputStream.
     *
     * @param port  a SerialPort instance this stream is intended to read data from.
     * @return non null SerialPortInputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    SerialPortInputStream createInputStream(SerialPort port) throws IOException;
}
