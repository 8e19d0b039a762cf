/*
 * Gives clients a ready-made exported listener: each per-event callback is an empty body, so a
 * subclass overrides only the events it cares about. Extending UnicastRemoteObject exports the
 * instance for remote calls as soon as a constructor finishes. Bulk delivery is refused by
 * default, and isAlive always answers true.
 */
package com.alnolix.connectionservices.remote.client;

import com.alnolix.connectionservices.remote.server.RemoteServerEvent;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public abstract class RemoteServerListenerAdapter extends UnicastRemoteObject implements RemoteServerListener
{
	/**
	 * Exports this object on a port chosen by the RMI runtime; an export failure surfaces as
	 * RemoteException from the constructor.
	 */
	protected RemoteServerListenerAdapter() throws RemoteException
	{
		super();
	}

	/**
	 * Exports on the given port; 0 lets the runtime choose, as in the no-argument form.
	 */
	protected RemoteServerListenerAdapter(int port) throws RemoteException
	{
		super(port);
	}
	
	@Override
	public void onConnectorAdded(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onConnectorUpdated(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onConnectorRemoved(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onConnectorStartedActivation(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onConnectorActivated(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onConnectorStartedConnection(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onConnectorConnected(RemoteServerEvent e) throws RemoteException
	{
	}

 	@Override
	public void onConnectorDisconnected(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onConnectorClosed(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onConfigurationUpdated(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onApplicationStarted(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onApplicationStatusUpdated(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onApplicationCompleted(RemoteServerEvent e) throws RemoteException
	{
	}

	@Override
	public void onErrorOccured(RemoteServerEvent e) throws RemoteException
	{
	}

	/**
	 * A subclass that wants events in batches must override this method, because the default
	 * refuses them.
	 */
	@Override
	public void onEventBulk(RemoteServerEvent[] events) throws RemoteException
	{
		// The caller receives this as a failed remote call, so it can tell that the listener does
		// not accept bulk delivery.
		throw new RemoteException("Handling bulk of events is not supported");
	}

	@Override
	public boolean isAlive() throws RemoteException
	{
		// Reaching this line at all proves the listener answered; a dead listener fails in the
		// transport with RemoteException instead.
		return true;
	}
}
