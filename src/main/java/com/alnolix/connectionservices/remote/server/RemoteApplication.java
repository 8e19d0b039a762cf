/*
 * Declares the remote view of a server application, with editable descriptive fields, live
 * progress and result values, and a reset that discards edits. The three exit-code constants give
 * the values getExitCode can be compared against. It extends RemoteObjId, whose members are not
 * shown here.
 */
package com.alnolix.connectionservices.remote.server;

import java.rmi.RemoteException;
import java.util.Properties;

public interface RemoteApplication extends RemoteObjId
{
	public static final int EXITCODE_SUCCESS	= 0;
	public static final int EXITCODE_FAILURE	= -1;
	public static final int EXITCODE_ABORT		= -2;

	public String getClassName() throws RemoteException;
	public String getType() throws RemoteException;
	
	public String getName() throws RemoteException;
	public void setName(String name) throws RemoteException;
	public String getDescription() throws RemoteException;
	public void setDescription(String description) throws RemoteException;
	public String getConfig() throws RemoteException;
	public void setConfig(String config) throws RemoteException;
	public Properties getProperties() throws RemoteException;
	public void setProperties(Properties properties) throws RemoteException;
	public boolean isStatusNotifiable() throws RemoteException;
	public void setStatusNotifiable(boolean statusNotifiable) throws RemoteException;

	public String getStatusMessage() throws RemoteException;
	/**
	 * Reports the application's progress as an int percentage from the server.
	 */
	public int getCompletionPercentRate() throws RemoteException;
	public int getExitCode() throws RemoteException;

	public String getInfo() throws RemoteException;
	
	public void reset() throws RemoteException;
}
