/*
 * Replacement for the maker's service container library com.alnolix.service (not served):
 * the base class that the container drives, with only the members Connection Services uses.
 */
package com.alnolix.service;

/**
 * A service whose lifecycle is driven by a service container: initialise, start,
 * suspend/resume, stop and shutdown, each handed on to the subclass's implementation.
 */
public abstract class AbstractService
{
	/**
	 * Describes the service to its container.
	 */
	public static class Descriptor
	{
		private final String name;

		public Descriptor(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}
	}

	/** The descriptor of this service; the container names the service after its class. */
	protected Descriptor descriptor = new Descriptor(getClass().getSimpleName());

	public void initialise(String config) throws InitialiseException, ServiceAccessDeniedException
	{
		initialiseImpl(config);
	}

	public void start() throws Exception
	{
		startImpl();
	}

	public void suspend() throws Exception
	{
		suspendImpl();
	}

	public void resume() throws Exception
	{
		resumeImpl();
	}

	public void stop() throws Exception
	{
		stopImpl();
	}

	public void shutdown() throws Exception
	{
		shutdownImpl();
	}

	protected abstract void initialiseImpl(String config) throws InitialiseException, ServiceAccessDeniedException;

	protected abstract void startImpl() throws Exception;

	protected abstract void suspendImpl() throws Exception;

	protected abstract void resumeImpl() throws Exception;

	protected abstract void stopImpl() throws Exception;

	protected abstract void shutdownImpl() throws Exception;
}
