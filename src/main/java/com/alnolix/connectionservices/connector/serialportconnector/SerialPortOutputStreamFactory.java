package com.alnolix.connectionservices.connector.serialportconnector;

import gnu.io.SerialPort;

import java.io.IOException;
import java.io.OutputStream;

/**
 * RS232 output stream factory interface
 * @see com.alnolix.connectionservices.connector.serialportconnector.SerialPortOutputStream
 */
public interface SerialPortOutputStreamFactory {
    /**
     * Creates instance of SerialPortOutputStream.
     *
     * @param port      a SerialPort instance this stream is intended to write data to.
     * @param out       a SerialPort output stream instance.
     * @return non null SerialPortOutputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    SerialPortOutputStream createOutputStream(SerialPort port,
                                              OutputStream out) throws IOException;

    /**
     * Creates instance of SerialPortOutputStream.
     *
     * @param port      a SerialPort instance this stream is intended to write data to.
     * @return non null SerialPortOutputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    SerialPortOutputStream createOutputStream(SerialPort port) throws IOException;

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
    SerialPortOutputStream createOutputStream(SerialPort port,
                                              OutputStream out,
                                              int buffSize) throws IOException;

    /**
     * Creates instance of SerialPortOutputStream.
     *
     * @param port      a SerialPort instance this stream is intended to write data to.
     * @param buffSize  internal stream buffer size.
     * @return non null SerialPortOutputStream object instance.
     * @throws IOException  if an I/O error occurs.
     * @throws IllegalArgumentException if illegal argument is passed.
     */
    SerialPortOutputStream createOutputStream(SerialPort port, int buffSize) throws IOException;
}
