/*
 * Stand-in for the maker's service container (com.alnolix.service, not served): the part that
 * drives one Connection Services service through its lifecycle, as the container would.
 */
package com.alnolix.service;

import com.alnolix.connectionservices.Service;

/**
 * Creates the Connection Services service and drives it: initialise with the configuration
 * file, start, show where clients connect, suspend and resume, hand the console to its command
 * dialog, then stop.
 */
public final class ServiceHost
{
	/** How long the example holds the suspended and the resumed state, in milliseconds. */
	private static final long STATE_HOLD = 2000;

	private ServiceHost()
	{
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 1) {
			System.out.println("Usage: java -cp <classpath> com.alnolix.service.ServiceHost <configuration file name>");
			return;
		}
		Service service = new Service();
		service.initialise(args[0]);
		service.start();
		System.out.println("Clients connect to " + service.getConnectionProperties());
		// the service changes its connectors' states in the background: each state is held a while
		service.suspend();
		Thread.sleep(STATE_HOLD);
		System.out.println("Suspended: all connectors deactivated");
		service.resume();
		Thread.sleep(STATE_HOLD);
		System.out.println("Resumed: all connectors activated");
		service.runCommandDialog(System.in, System.out);
		service.stop();
		System.exit(0);
	}
}
