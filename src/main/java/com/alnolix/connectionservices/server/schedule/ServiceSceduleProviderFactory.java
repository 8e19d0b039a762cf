package com.alnolix.connectionservices.server.schedule;

/**
 * Factory which creates a schedule provider for a service scheduler.
 */
public interface ServiceSceduleProviderFactory {

	/**
	 * Builds a provider bound to the given scheduler.
	 */
	public ServiceScheduleProvider createConnectorSceduleProvider(ServiceScheduler serviceScheduler);

}
