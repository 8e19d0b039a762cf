/*
 * Runs the server's scheduler against QueuedCallSchedule: start points the server at a schedule
 * file naming that class, and the first two tests queue a destination on its static destinations
 * queue, then wait on its released queue for the "destination status" line written when the call
 * is released. The last test calls the schedule factory directly.
 */
package com.alnolix.connectionservices.server.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alnolix.connectionservices.TestServer;
import com.alnolix.connectionservices.TestServer.Peer;
import com.alnolix.connectionservices.server.ConnectorManager;

import java.io.File;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls that a user's schedule returns are placed through the client-mode socket connector and
 * released with their outcome.
 */
public class ServiceSchedulerTest {

	private static TestServer config;

	@BeforeClass
	public static void start() throws Exception {
		// The file is created empty so its path can go into the server settings; its content is
		// written before initialize.
		File scheduler = File.createTempFile("schedule", ".properties");
		config = new TestServer("cs.schedulerConfig=" + scheduler.getPath(),
			"<connection-services>", "<connection-services comm-resource-polling-period=\"200\">");
		// resource=Sockets makes QueuedCallSchedule hand destinations only to comm resources that
		// belong to Sockets.
		TestServer.write(scheduler, "schedule.class=" + QueuedCallSchedule.class.getName() + "\nresource=Sockets\n");
		ConnectorManager manager = ConnectorManager.getInstance();
		manager.initialize(config.properties.getPath());
		TestServer.await("activation", () -> manager.getConnector(config.connectorName()).isActive());
	}

	@Test
	public void scheduledCallReachesThePeerAndIsReleasedWithSuccess() throws Exception {
		try (Peer callee = new Peer(TestServer.freePort(), null);
				Peer target = new Peer(config.forwarderPort, "echo:")) {
			String destination = "127.0.0.1:" + callee.server.getLocalPort();
			QueuedCallSchedule.destinations.add(destination);
			Socket called = callee.nextAccepted();
			assertNotNull("the scheduled call did not arrive", called);
			assertNotNull("the forwarder did not connect", target.nextAccepted());
			called.getOutputStream().write("ping".getBytes());
			byte[] b = new byte[64];
			int n = called.getInputStream().read(b);
			// The reply carries the "echo:" prefix the target peer was made with, so the bytes
			// went through the forwarder.
			assertEquals("echo:ping", new String(b, 0, n));
			called.close();
			// Closing the called socket ends the call; the release may come later, hence the long
			// poll.
			assertEquals(destination + " " + CallSchedule.STATUS_SUCCESS, QueuedCallSchedule.released.poll(60, TimeUnit.SECONDS));
		}
	}

	@Test
	public void scheduledCallToNobodyIsReleasedAsFailed() throws Exception {
		// Nobody listens on a free port, and either status for a refused call is accepted.
		String destination = "127.0.0.1:" + TestServer.freePort();
		QueuedCallSchedule.destinations.add(destination);
		String outcome = QueuedCallSchedule.released.poll(60, TimeUnit.SECONDS);
		assertTrue(outcome, outcome.equals(destination + " " + CallSchedule.STATUS_FAILURE)
			|| outcome.equals(destination + " " + CallSchedule.STATUS_DESTINATION_UNAVAILABLE));
	}

	@Test
	public void scheduleFileWithoutClassFallsBackToTheDefaultSchedule() throws Exception {
		Properties none = new Properties();
		assertTrue(ServiceScheduler.getCallScheduleFactory().createCallSchedule(new com.alnolix.util.AdvancedProperties(none)) instanceof DefaultCallSchedule);
	}
}
