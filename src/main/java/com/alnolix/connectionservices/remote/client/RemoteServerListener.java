/*
 * Declares the remote callback contract a client implements to receive server notifications, with
 * one method per connector, configuration, application or error event, each taking a single
 * RemoteServerEvent. onEventBulk carries an array of events in one call instead. Because the
 * interface extends Remote, every method declares RemoteException, and an exported implementation
 * is invoked by the server across the network.
 */
package com.alnolix.connectionservices.remote.client;

import com.alnolix.connectionservices.remote.server.RemoteServerEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

public interface RemoteServerListener extends Remote, EventListener
{
	public void onConnectorAdded(RemoteServerEvent e) throws RemoteException;
	public void onConnectorUpdated(RemoteServerEvent e) throws RemoteException;
	public void onConnectorRemoved(RemoteServerEvent e) throws RemoteException;
	public void onConnectorStartedActivation(RemoteServerEvent e) throws RemoteException;
	public void onConnectorActivated(RemoteServerEvent e) throws RemoteException;
	public void onConnectorStartedConnection(RemoteServerEvent e) throws RemoteException;
	public void onConnectorConnected(RemoteServerEvent e) throws RemoteException;
	public void onConnectorDisconnected(RemoteServerEvent e) throws RemoteException;
	public void onConnectorClosed(RemoteServerEvent e) throws RemoteException;
	public void onConfigurationUpdated(RemoteServerEvent e) throws RemoteException;
	public void onApplicationStarted(RemoteServerEvent e) throws RemoteException;
	public void onApplicationStatusUpdated(RemoteServerEvent e) throws RemoteException;
	public void onApplicationCompleted(RemoteServerEvent e) throws RemoteException;
	public void onErrorOccured(RemoteServerEvent e) throws RemoteException;
	/**
	 * Delivers several events in one remote call instead of one call per event.
	 */
	public void onEventBulk(RemoteServerEvent[] events) throws RemoteException;
	
	/**
	 * Lets the caller check that the listener still answers; if the client is unreachable, the
	 * call fails with RemoteException rather than returning false.
	 */
	public boolean isAlive() throws RemoteException;
}
