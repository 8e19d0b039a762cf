package com.alnolix.connectionservices.util;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

/**
 * The stream pump's suspend and stop.
 */
public class StreamConnectorTest {

	@Test
	public void stopReturnsWhenTheRunEndsOnItsInactivityTimeout() throws Exception {
		// suspended longer than the inactivity timeout, the pump ends on it once stop wakes it
		final StreamConnector pump = new StreamConnector(new PipedInputStream(new PipedOutputStream()),
			new ByteArrayOutputStream(), 20, 300);
		// The piped input has no writer, so the pump never gets data and only its inactivity
		// timeout can end it.
		new Thread(pump).start();
		Thread.sleep(100);
		pump.suspend();
		// 500 ms suspended is longer than the 300 passed as the inactivity timeout.
		Thread.sleep(500);
		Thread stopper = new Thread(() -> {
			try {
				pump.stop();
			} catch (InterruptedException e) {
			}
		});
		stopper.start();
		// Bounded so a stop that never returns fails the test instead of hanging it.
		stopper.join(5000);
		assertFalse("stop() waits for ever", stopper.isAlive());
	}
}
