package com.alnolix.connectionservices.server.schedule;

import com.alnolix.connectionservices.connector.CallRequest;
import com.alnolix.connectionservices.connector.Connector;
import com.alnolix.connectionservices.connector.MultiConnectedAbstractConnector;
import com.alnolix.connectionservices.connector.SingleConnectedAbstractConnector;
import com.alnolix.connectionservices.server.CallProcessor;
import com.alnolix.connectionservices.server.CallProcessorEvent;
import com.alnolix.connectionservices.server.CallProcessorListener;
import com.alnolix.connectionservices.server.CallRequestAlreadyExistsException;
import com.alnolix.connectionservices.server.CommResourceUnavailableException;
import com.alnolix.connectionservices.server.ConnectorGroup;
import com.alnolix.connectionservices.server.ConnectorGroupManager;
import com.alnolix.connectionservices.server.ConnectorManager;
import com.alnolix.connectionservices.server.ServerAdapter;
import com.alnolix.connectionservices.server.ServerEvent;
import com.alnolix.connectionservices.server.ServerListener;
import com.alnolix.util.AdvancedProperties;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The Scheduler is in charge of the connector use in the server. While the
 * server is running and if the configuration file has scheduled tasks, the
 * scheduler must execute them at the scheduled time.
 * 
 * <p>
 * At shut down, the configuration file must be updated to reflect the
 * configuration state (if it has changed loading the file).
 * 
 */
public class ServiceScheduler {

	/**
	 * Name of default schedule class to construct.
	 */
	private final static String DEFAULT_CALL_SCHEDULE_CLASS = "com.alnolix.connectionservices.server.schedule.DefaultCallSchedule";

	/**
	 * Source of connectors, groups, availability, the call processor and the polling period.
	 */
	private ConnectorManager connectorManager;

	/**
	 * timer to schedule connector resource polling task. This timed execution
	 * allows to periodically poll available connector in order to get a call
	 * request to serve (if any) and process it with the call processor.
	 */
	private Timer timer;

	/**
	 * Class which polls connector and associated pending calls at periodic
	 * intervals.
	 */
	private CallScheduler resourcePollingTask;

	/**
	 * Class which receives server connector events, activation and
	 * disconnection events.
	 */
	private ServerListener serverListener;

	/**
	 * Call schedule factory to build a call schedule during initialisation.
	 * This default creator may be replaced for testing purpose.
	 */
	private static CallScheduleFactory callScheduleFactory = new CallScheduleFactory();

	/**
	 * Failures while dispatching calls are logged here as warnings and never propagated.
	 */
	private static final Logger logger = Logger.getLogger("CS.ServiceScheduler");

	/**
	 * Class which is associated to <i>ServiceScheduler</i> to know what
	 * resources are available and poll them at periodic intervals by calling
	 * schedule to know if there is scheduled service to process them. If a
	 * service is returned, it is then process with call processor.
	 */
	private class CallScheduler extends TimerTask {

		/**
		 * Call processor used to execute call requests handed by scheduler.
		 */
		private CallProcessor callProcessor;

		/**
		 * Call schedule to use to poll calls to execute on connector resources.
		 */
		private CallSchedule callSchedule;

		/**
		 * Object which receives events from call processor once a call request
		 * has been processed.
		 */
		private CallProcessorListener callProcessorListener;

		/**
		 * Creates a scheduler task.
		 * @param callProcessor call processor to use to process call requests
		 *        obtained from call schedule
		 * @param callSchedule call schedule to extract scheduled calls
		 */
		public CallScheduler(CallProcessor callProcessor, CallSchedule callSchedule) {
			// Assigned before the listeners are created, because both listeners use these fields.
			this.callProcessor = callProcessor;
			this.callSchedule = callSchedule;
			// The processor listener must exist before the server listener is registered. A
			// connector event can trigger utiliseConnector right away, and that passes this
			// listener on.
			createCallProcessorListener();
			// Registering here means the connector manager can call back into this task from its
			// own event thread as well as from the timer thread.
			createServerListener();
		}

		/**
		 * Tries to utilise the specified connector by obtaining a call request
		 * from schedule and processing it using call processor. If no call
		 * request is available, does nothing.
		 * @param connectorName name of connector resource to utilise
		 * @throws CallRequestAlreadyExistsException if a pending call request
		 *         utilises connector resource
		 * @throws CommResourceUnavailableException if resource to utilise is
		 *         not available
		 */
		private void utiliseConnector(String connectorName) throws CallRequestAlreadyExistsException, CommResourceUnavailableException {
			CallRequest callRequest;
			// A new descriptor is created for each poll. Schedules must compare resources by
			// value, not by identity.
			ConnectorResourceDescriptor resourceDescr = new ConnectorResourceDescriptor(connectorManager, connectorName);
			// A null request means there is no pending call for this connector, and nothing is
			// dispatched.
			if ((callRequest = callSchedule.getCallRequest(resourceDescr)) != null) {
				callProcessor.process(connectorName, callRequest, callProcessorListener);
			}
		}

		/**
		 * Creates the object which is in charge of server changes. This concern
		 * connections of single connected connectors if their returning code is
		 * not to reset them (this prevents from disconnecting/connecting again
		 * the connector immediately).
		 */
		private void createServerListener() {
			// A connector that becomes active or drops its connection is served straight away,
			// without waiting for the next timer tick.
			serverListener = new ServerAdapter() {
				public void onConnectorActivated(ServerEvent serverEvent) {
					Connector connector = serverEvent.getConnector();
					String name = connector.getName();
					// Only client connectors that the manager reports as available are used.
					if (connector.isClient() && connectorManager.isConnectorAvailable(name)) {
						try {
							utiliseConnector(name);
						} catch (Exception e) {
							// Exceptions are logged so that one failing connector does not break
							// event delivery.
							logger.warning(e.getMessage());
						}
					}
				}

				public void onConnectorDisconnected(ServerEvent serverEvent) {
					Connector connector = serverEvent.getConnector();
					String name = connector.getName();
					// On disconnect, the connector is reused at once only if it is multi-connected
					// or single-connected and not resetable. A resetable connector is left for its
					// reset cycle, so it is not connected again immediately.
					if (connector.isClient() && 
							(connector instanceof MultiConnectedAbstractConnector || 
							 ((connector instanceof SingleConnectedAbstractConnector) && !((SingleConnectedAbstractConnector)connector).isResetable())) && 
							 connectorManager.isConnectorAvailable(name)) {
						try {
							utiliseConnector(name);
						} catch (Exception e) {
							logger.warning(e.getMessage());
						}
					}
				}

			};
			connectorManager.addServerListener(serverListener);
		}

		/**
		 * Creates an object which receives events from call processor when a
		 * call request has been processed in order to pass the process status
		 * to call schedule.
		 */
		private void createCallProcessorListener() {
			// Each call processor outcome is forwarded to the schedule as the matching STATUS_
			// code, which releases the request.
			callProcessorListener = new CallProcessorListener() {

				public void onResourceUnavailable(CallProcessorEvent event) {
					callSchedule.releaseCallRequest(event.getCallRequest(), CallSchedule.STATUS_RESOURCE_UNAVAILABLE);
				}

				public void onDestinationUnavailable(CallProcessorEvent event) {
					callSchedule.releaseCallRequest(event.getCallRequest(), CallSchedule.STATUS_DESTINATION_UNAVAILABLE);
				}

				public void onCallCompleted(CallProcessorEvent event) {
					callSchedule.releaseCallRequest(event.getCallRequest(), CallSchedule.STATUS_SUCCESS);
				}

				public void onCallFailed(CallProcessorEvent event) {
					callSchedule.releaseCallRequest(event.getCallRequest(), CallSchedule.STATUS_FAILURE);
				}

			};
		}

		/**
		 * Executes the periodic poll of available connector resources. Each
		 * available connector is utilised, which dials a call if one is
		 * available in schedule (see
		 * <code>CallSchedule.getCallRequest(CommResource)</code> method).
		 */
		public void run() {
			// The list is a snapshot; connectors that become available during the loop wait for
			// the next tick or an event.
			String[] list = getAvailableConnectors();
			for (int i = 0; i < list.length; i++) {
				try {
					// Each connector is tried independently; an exception for one is logged and
					// the loop continues.
					utiliseConnector(list[i]);
				} catch (Exception e) {
					logger.warning(e.getMessage());
				}
			}

		}

	}

	/**
	 * Returns the call schedule factory currently set at scheduler creation.
	 * This factory is used to build the call schedule passed to instance.
	 * @return call schedule factory
	 */
	public static CallScheduleFactory getCallScheduleFactory() {
		return callScheduleFactory;
	}

	/**
	 * Sets the call schedule factory to use when scheduler builds instance. It
	 * must be set before instance creation. This setter should be used only for
	 * testing purpose.
	 * @param factory factory to set
	 */
	public static void setCallScheduleFactory(CallScheduleFactory factory) {
		// Static and read only during construction, so a change affects only schedulers created
		// afterwards.
		callScheduleFactory = factory;
	}

	/**
	 * Creates scheduler instance initialised with a call schedule provided by
	 * factory. Schedule initialisation is provided by the specified properties.
	 * One of these properties should be named <i>schedule.class</i> and its
	 * value should be the name of a CallSchedule subclass name. If no value is
	 * associated to this key, a default value is used. The default value is
	 * {@link #DEFAULT_CALL_SCHEDULE_CLASS DEFAULT_CALL_SCHEDULE_CLASS}<CODE>
	 * </CODE>.
	 * @param connectorManager connector manager to use to access server
	 *        configuration
	 * @param config schedule configuration properties to pass to provided call
	 *        schedule during its initialisation. If none are set, a default set
	 *        is build with only one property, i.e. <code>schedule.class</code>
	 *        would be associated to default schedule name to use.
	 * @throws Exception in case of an creation or initialisation error
	 * @see ServiceScheduler#DEFAULT_CALL_SCHEDULE_CLASS
	 */
	public ServiceScheduler(ConnectorManager connectorManager, Properties config) throws Exception {
		this.connectorManager = connectorManager;
		// A null config is replaced by one that names only the default schedule class.
		if (config == null) {
			config = new Properties();
			config.setProperty(CallScheduleFactory.SCHEDULE_CLASS, DEFAULT_CALL_SCHEDULE_CLASS);
		}
		initialise(config);
	}

	/**
	 * Starts scheduler by building a call schedule and scheduling polling task.
	 * @param config configuration properties passed to schedule during its
	 *        initialisation
	 * @throws Exception
	 */
	private void initialise(Properties config) throws Exception {
		// The schedule is created first. If it fails, no timer thread is started and the
		// constructor throws.
		CallSchedule schedule = callScheduleFactory.createCallSchedule(new AdvancedProperties(config));
		timer = new Timer();
		resourcePollingTask = new CallScheduler(connectorManager.getCallProcessor(), schedule);
		// The first poll runs immediately (delay 0), then every configured polling period. Timer
		// runs the task on a single background thread.
		timer.schedule(resourcePollingTask, 0, connectorManager.getConfiguration().getCommResourcePollingPeriod());
	}

	/**
	 * Stops the scheduler for good: cancels the polling timer, removes the server listener and
	 * closes the call schedule.
	 */
	public void close() {
		timer.cancel();
		connectorManager.removeServerListener(serverListener);
		resourcePollingTask.callSchedule.close();
	}

	/**
	 * Returns a list of connector names corresponding to available connectors,
	 * i.e. client connectors which the connector manager reports as available.
	 * @return list of connector names corresponding to available connectors
	 */
	public String[] getAvailableConnectors() {
		String connectorName;
		Connector connector;
		Vector<String> available = new Vector<String>();
		// Connector names come from the keys of the manager's connector map.
		Enumeration<String> e = connectorManager.getConnectors().keys();
		while (e.hasMoreElements()) {
			connectorName = e.nextElement();
			// A name can map to null if the connector vanished after the key was read; the null
			// check skips it.
			connector = connectorManager.getConnector(connectorName);
			if (connector != null && connector.isClient() && connectorManager.isConnectorAvailable(connectorName)) {
				available.add(connectorName);
			}
		}
		// Returns an empty array, never null, when no connector is available.
		String[] list = new String[available.size()];
		available.toArray(list);
		return list;
	}

	/**
	 * Returns a list of connector group names corresponding to available
	 * connector groups. A connector group is available if it composed of at
	 * least one connector which is available (see {@link #getAvailableConnectors
	 *                 getAvailableConnectors} method).
	 * @return list of connector group names corresponding to available
	 *         connectors
	 */
	public String[] getAvailableConnectorGroups() {
		Connector connector;
		ConnectorGroupManager groupManager = connectorManager.getConnectorGroupManager();
		String[] connectorList = getAvailableConnectors();
		Vector<String> available = new Vector<String>();
		for (int i = 0; i < connectorList.length; i++) {
			// The same client and availability check runs again, because availability can change
			// after getAvailableConnectors returned.
			connector = connectorManager.getConnector(connectorList[i]);
			if (connector != null && connector.isClient() && connectorManager.isConnectorAvailable(connectorList[i])) {
				ConnectorGroup[] groups = groupManager.getGroupsOfConnector(connectorList[i]);
				for (int j = 0; j < groups.length; j++) {
					String groupName = groups[j].getName();
					// Each group name is added once, even when several of its connectors are
					// available.
					if (!available.contains(groupName)) {
						available.add(groupName);
					}
				}
			}
		}
		String[] list = new String[available.size()];
		available.toArray(list);
		return list;
	}

}
