package com.alnolix.connectionservices.util;

import java.util.EventObject;

/**
 * This class represents event which is notified to listeners of
 * {@link StreamConnector} events.
 */
public class StreamConnectorEvent extends EventObject {

	/**
	 * Refers to amount of data (in bytes), is sent or received by
	 * {@link StreamConnector}.
	 * 
	 * @see StreamConnectorEvent#getBytesTransmitted()
	 */
	private long bytesTransmitted;

	/**
	 * Refers to exit code of {@link StreamConnector}.
	 * 
	 * @see StreamConnectorEvent#getExitCode()
	 * @see StreamConnector#EXITCODE_SUCCESS
	 * @see StreamConnector#EXITCODE_TIMEOUTEXPIRED
	 * @see StreamConnector#EXITCODE_INTERRUPTED
	 * @see StreamConnector#EXITCODE_ERROR
	 */
	private int exitCode;

	/**
	 * Refers to Exception object which was thrown by
	 * {@link StreamConnector#operate} method and failed transmission of data.
	 * 
	 * @see StreamConnectorEvent#getException()
	 */
	private Exception exception;

	/**
	 * Creates a new instance of StreamConnectorEvent instance which can be
	 * transferred to listeners of {@link StreamConnector} events.
	 * 
	 * @param source
	 *            object on which the Event occurred (StreamConnector instance).
	 * @param bytesTransmitted
	 *            amount of bytes which should be transmitted or had been
	 *            transmitted by StreamConnector.
	 * @param exitCode
	 *            exit code of StreamConnector.
	 * @param exception
	 *            causal Exception if StreamConnector.operate() method failed.
	 * 
	 * @throws IllegalArgumentException
	 *             if source argument is neither instance of StreamConnector
	 *             nor of StreamConnectorJComm class.
	 * 
	 * @see StreamConnectorEvent#getBytesTransmitted()
	 * @see StreamConnectorEvent#getExitCode()
	 * @see StreamConnectorEvent#getException()
	 */
	public StreamConnectorEvent(Object source, long bytesTransmitted,
			int exitCode, Exception exception) throws IllegalArgumentException {
		// EventObject rejects a null source with IllegalArgumentException, so a null source fails
		// here before the type check below is reached.
		super(source);

		// Only the two connector classes may raise these events; listeners may cast getSource() to
		// one of them.
		if (!(source instanceof StreamConnector)&&!(source instanceof StreamConnectorJComm))
			throw new IllegalArgumentException("Illegal type of source object: "
					+ source.getClass().getName());

		this.bytesTransmitted = bytesTransmitted;
		this.exitCode = exitCode;
		this.exception = exception;
	}

	/**
	 * Creates a new instance of StreamConnectorEvent instance which can be
	 * transferred to listeners of StreamConnector events. Preset exitCode to
	 * {@link StreamConnector#EXITCODE_SUCCESS} value.
	 * 
	 * @param source
	 *            object on which the Event occurred (StreamConnector instance).
	 * @param bytesTransmitted
	 *            amount of bytes which should be transmitted or had been
	 *            transmitted by StreamConnector.
	 * 
	 * @see StreamConnectorEvent#StreamConnectorEvent(Object source, long
	 *      bytesTransmitted, int exitCode, Exception exception)
	 */
	public StreamConnectorEvent(Object source, long bytesTransmitted)
			throws IllegalArgumentException {
		// Passing 0 relies on EXITCODE_SUCCESS being 0 in StreamConnectorJComm; changing that
		// constant would silently change this preset.
		this(source, bytesTransmitted, 0, null);
	}

	/**
	 * Creates a new instance of StreamConnectorEvent instance which can be
	 * transferred to listeners of StreamConnector events. Preset
	 * bytesTransmitted to 0.
	 * 
	 * @param source
	 *            object on which the Event occurred (StreamConnector instance).
	 * @param exitCode
	 *            exit code of StreamConnector.
	 * 
	 * @see StreamConnectorEvent#StreamConnectorEvent(Object source, long
	 *      bytesTransmitted, int exitCode, Exception exception)
	 */
	public StreamConnectorEvent(Object source, int exitCode)
			throws IllegalArgumentException {
		// The literal 0 is needed as a long here; with an int byte count, overload resolution
		// would pick the exit-code constructor instead.
		this(source, 0, exitCode, null);
	}

	/**
	 * Creates a new instance of StreamConnectorEvent instance which can be
	 * transferred to listeners of StreamConnector events. Preset bytesTransmitted
	 * to 0 and exitCode to {@link StreamConnector#EXITCODE_SUCCESS} value.
	 * 
	 * @param source
	 *            object on which the Event occurred (StreamConnector instance).
	 * @param exception
	 *            causal Exception if StreamConnector.operate() method failed.
	 * 
	 * @see StreamConnectorEvent#StreamConnectorEvent(Object source, long
	 *      bytesTransmitted, int exitCode, Exception exception)
	 */
	public StreamConnectorEvent(Object source, Exception exception)
			throws IllegalArgumentException {
		// This is the only shorthand constructor that carries an exception; exit code stays at the
		// success value, so listeners must check getException() to detect the failure.
		this(source, 0, 0, exception);
	}

	/**
	 * Creates a new instance of StreamConnectorEvent instance which can be
	 * transferred to listeners of StreamConnector events. Preset bytesTransmitted
	 * to 0, exitCode to {@link StreamConnector#EXITCODE_SUCCESS} value and
	 * exception to null.
	 * 
	 * @param source
	 *            object on which the Event occurred (StreamConnector instance).
	 * 
	 * @see StreamConnectorEvent#StreamConnectorEvent(Object source, long
	 *      bytesTransmitted, int exitCode, Exception exception)
	 */
	public StreamConnectorEvent(Object source) throws IllegalArgumentException {
		// All fields get their neutral values: no bytes, success exit code and no exception.
		this(source, 0, 0, null);
	}

	/**
	 * Returns amount of data (in bytes), currently transmitted by
	 * {@link StreamConnector}.
	 */
	public long getBytesTransmitted() {
		// For data events this is the size of the last single read, not a running total.
		return this.bytesTransmitted;
	}

	/**
	 * Returns result of {@link StreamConnector#operate()} method.
	 * 
	 * @see StreamConnector#EXITCODE_SUCCESS
	 * @see StreamConnector#EXITCODE_TIMEOUTEXPIRED
	 * @see StreamConnector#EXITCODE_INTERRUPTED
	 * @see StreamConnector#EXITCODE_ERROR
	 */
	public int getExitCode() {
		return this.exitCode;
	}

	/**
	 * Returns causal Exception object if {@link StreamConnector#operate()}
	 * method failed.
	 */
	public Exception getException() {
		// Null unless the event came from a failed transmission.
		return this.exception;
	}
}
