package com.alnolix.connectionservices;

import com.alnolix.connectionservices.remote.server.RemoteConnectorManagerImpl;
import com.alnolix.connectionservices.server.ConnectorManager;

/**
 *
 * The Launcher allows to excercise the Connection Server component from the command line.
 * For instance, the command line to use to start the remote Connection Server
 * is as following:
 *   java -cp bin com.alnolix.connectionservices.Launcher ../etc/cs/connectors.xml 1
 */

public class Launcher
{

	/**
	 * Start the Launcher service
	 *
	 * @param argv a list of argument to start the Connection Server as following:
	 *			<ul>
	 *             <li> As a remote connector manager if the second argument is present (e.g. java -cp bin com.alnolix.connectionservices.Launcher ../etc/cs/connectors.xml 1)
	 *             <li> As a local connector manager if the second argument is not present (e.g. java -cp bin com.alnolix.connectionservices.Launcher ../etc/cs/connectors.xml)
	 *          </ul>
	 */
    public static void start(String[] argv) {
        // With no arguments only the usage line is printed and start returns, so main still exits
        // the process with status 0.
        if (argv.length < 1) {
            System.out.println("Launcher: Usage:  java -cp <classpath> Launcher <configuration file name> [<remote>]");
            return;
        }
        // The second argument's value is never read; any extra argument selects the remote
        // connector manager, e.g. "connectors.xml 1" and "connectors.xml x" behave the same.
        if (argv.length == 1) {
            ConnectorManager.main(argv);
        } else {
            RemoteConnectorManagerImpl.main(argv);
        }
    }

	/**
	 * Starts the Connection Server and exits the process when it returns
	 *
	 * @param argv a list of argument to start the Connection Server within the Launcher
	 */
    public static void main(String[] argv) {
        // System.exit runs only after start returns, so the server stays up for as long as the
        // chosen manager's main blocks.
        start(argv);
        System.exit(0);
    }

}
