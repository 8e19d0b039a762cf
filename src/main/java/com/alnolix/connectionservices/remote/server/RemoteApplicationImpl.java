/*
 * Wraps a server Application as a remote object holding an editable snapshot of its name,
 * description, config, properties and notify flag. The setters change only the snapshot.
 * isModified compares the snapshot with the live application, applyChanges writes it back while
 * holding the application's lock, and reset re-reads everything and discards unapplied edits.
 * Status message, completion rate and exit code bypass the snapshot and are read live on every
 * call.
 */
package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.application.AbstractApplication;
import com.alnolix.connectionservices.application.Application;

import java.rmi.RemoteException;
import java.util.Properties;

public class RemoteApplicationImpl 
	extends RemoteProxyObj implements RemoteApplication
{
	public RemoteApplicationImpl(int remotePort, Application application) throws RemoteException
	{
		super(remotePort, application);
		// Field initializers run after super() and before this call, so the values copied here are
		// not overwritten by the defaults below.
		setApplication(application);
	}

	public Application getApplication()
	{
		return application;
	}
	
	public void setApplication(Application application) throws RemoteException
	{
		// The cast requires an AbstractApplication; any other Application implementation fails
		// here with ClassCastException.
		this.application = (AbstractApplication)application;

		// Needs the RemoteConnectorManagerImpl singleton to be available; this replaces the
		// class-name default held in the type field.
		this.type = RemoteConnectorManagerImpl.getInstance().getApplicationType(this);
		this.name = application.getName();
		this.description = application.getDescription();
		this.config = application.getConfig();
		this.properties = application.getProperties();
		this.statusNotifiable = this.application.isStatusNotifiable();
		// Taken once here, so getInfo stays unchanged until reset or setApplication.
		this.info = application.toString();
	}
	
	public String getClassName() throws RemoteException
	{
	    // Reports the wrapped application's class, not this proxy's class.
	    return application.getClass().getName();
	}
	
	public String getType() throws RemoteException
	{
		return type;
	}
	
	public String getName() throws RemoteException
	{
		return name;
	}
	
	public void setName(String name) throws RemoteException
	{
		this.name = name;
	}
	
	public String getDescription() throws RemoteException
	{
		return description; 
	}
	
	public void setDescription(String description) throws RemoteException
	{
		this.description = description;
	}
	
	public String getConfig() throws RemoteException
	{
		return config;
	}
	
	public void setConfig(String config) throws RemoteException
	{
		this.config = config;
	}
		
	public Properties getProperties() throws RemoteException
	{
		return properties;
	}
	
	public void setProperties(Properties properties) throws RemoteException
	{
		this.properties = properties;
	}

	public boolean isStatusNotifiable() throws RemoteException
	{
		return statusNotifiable;
	}

	public void setStatusNotifiable(boolean statusNotifiable) throws RemoteException
	{
		this.statusNotifiable = statusNotifiable;
	}
	
	public String getStatusMessage() throws RemoteException
	{
		return application.getStatusMessage();
	}

	public int getCompletionPercentRate() throws RemoteException
	{
		return application.getCompletionPercentRate();
	}

	public int getExitCode() throws RemoteException
	{
		return application.getExitCode();
	}
	
	public String getInfo() throws RemoteException
	{
		return info;
	}
	
	/**
	 * Two nulls count as equal. Only name, description, config and the notify flag are compared;
	 * properties and type play no part in the result.
	 */
	public boolean isModified()
	{
		if (name != null)
		{
			if (!name.equals(application.getName()))
			{
				return true;
			}
		}
		else if (application.getName() != null)
		{
			return true;
		}
		
		if (description != null)
		{
			if (!description.equals(application.getDescription()))
			{
				return true;
			}
		}
		else if (application.getDescription() != null)
		{
			return true;
		}
		
		if (config != null)
		{
			if (!config.equals(application.getConfig()))
			{
				return true;
			}
		}
		else if (application.getConfig() != null)
		{
			return true;
		}
		
		if (statusNotifiable != application.isStatusNotifiable())
		{
			return true;
		}
		
		return false;
	}

	public void applyChanges() throws RemoteException
	{
		// Holding the application's monitor keeps the five setters together for any code that also
		// synchronizes on the application.
		synchronized (application)
		{
			application.setName(name);
			application.setDescription(description);
			application.setConfig(config);
			application.setProperties(properties);
			application.setStatusNotifiable(statusNotifiable);
		}
	}
	
	public void reset() throws RemoteException
	{
		setApplication(application);
	}
	
	private AbstractApplication application;
	
	private String type = this.getClass().getName();
	private String name;
	private String description;
	private String config;
	private Properties properties;
	private boolean statusNotifiable = true;
	private String info;
}
