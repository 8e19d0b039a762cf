package com.alnolix.connectionservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alnolix.connectionservices.server.ConnectorManager;
import com.alnolix.service.InitialiseException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Service wrapper driven through the service container's replacement.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceTest {

	@Test
	public void aFailedInitialisationReachesTheContainerWithTheServiceName() throws Exception {
		try {
			new Service().initialise("no/such/cs.properties");
			fail("initialised without a configuration");
		} catch (InitialiseException e) {
			// The message must start with the service's name prefix and contain the path it was
			// given; passing the message as assertion text shows it when either check fails.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Service: "));
			assertTrue(e.getMessage(), e.getMessage().contains("no/such/cs.properties"));
		}
	}

	@Test
	public void lifecycleActivatesSuspendsResumesAndStopsTheConnectors() throws Exception {
		int registryPort = TestServer.freePort();
		TestServer config = new TestServer("cs.rmiServerSocket=" + TestServer.freePort() + "\ncs.registryPort=" + registryPort
			+ "\ncs.controlPort=-1\ncs.httpPort=" + TestServer.freePort());
		Service service = new Service();
		service.initialise(config.properties.getPath());
		service.start();
		assertEquals(String.valueOf(registryPort), service.getConnectionProperties().getProperty("port"));
		ConnectorManager manager = ConnectorManager.getInstance();
		String name = config.connectorName();
		// awaitState also requires a steady state, so each lifecycle call is made only once the
		// previous change of state has finished.
		TestServer.awaitState(manager, name, true);
		service.suspend();
		TestServer.awaitState(manager, name, false);
		service.resume();
		TestServer.awaitState(manager, name, true);
		service.stop();
		TestServer.awaitState(manager, name, false);
	}
}
