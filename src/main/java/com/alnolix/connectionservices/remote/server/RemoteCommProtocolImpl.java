/*
 * Wraps a server CommProtocol as a remote object holding an editable copy of its name,
 * description, mode and config. The setters change only that copy until applyChanges writes it
 * back while holding the protocol's lock. isModified reports whether the copy differs from the
 * live protocol, and reset re-reads it. Property files are read and written on the server through
 * PropertyHelper.
 */
package com.alnolix.connectionservices.remote.server;

import com.alnolix.connectionservices.protocol.AbstractCommProtocol;
import com.alnolix.connectionservices.protocol.CommProtocol;
import com.alnolix.connectionservices.util.PropertyHelper;

import java.rmi.RemoteException;
import java.util.Properties;

public class RemoteCommProtocolImpl 
	extends RemoteProxyObj implements RemoteCommProtocol
{
	public RemoteCommProtocolImpl(int remotePort, CommProtocol proto) throws RemoteException
	{
		super(remotePort, proto);
		setProtocol(proto);
	}

	public CommProtocol getProtocol()
	{
		return protocol;
	}

	public void setProtocol(CommProtocol proto) throws RemoteException
	{
		// The cast requires an AbstractCommProtocol; any other CommProtocol fails with
		// ClassCastException.
		this.protocol = (AbstractCommProtocol)proto;

		// Needs the RemoteConnectorManagerImpl singleton; replaces the class-name default held in
		// the type field.
		this.type = RemoteConnectorManagerImpl.getInstance().getProtocolType(this);
		this.name = proto.getName();
		this.description = this.protocol.getDescription();
		this.mode = proto.getMode();
		this.config = proto.getConfig();
		
		// Taken once, so getInfo reflects the protocol as it was at the last set or reset.
		this.info = proto.toString();
	}
	
    public String getClassName() throws RemoteException
	{
	    return protocol.getClass().getName();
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
	
	public String getMode() throws RemoteException
	{
		return mode;
	}
	
	public void setMode(String mode) throws RemoteException
	{
		this.mode = mode;
	}
	
	public String getConfig() throws RemoteException
	{
		return config;
	}
	
	public void setConfig(String config) throws RemoteException
	{
		this.config = config;
	}
	
	public Properties loadProperties(String fileName) throws RemoteException
	{
		try
		{
			// Maps the client's name to a server path through RemoteTypeDescriptorImpl before
			// loading; any failure is rethrown as a RemoteException carrying only the message
			// text.
			return PropertyHelper.loadProperties(RemoteTypeDescriptorImpl.serverFileName(fileName));
		}
		catch (Exception e)
		{
			throw new RemoteException(e.getMessage());
		}
	}
	
	public void saveProperties(Properties properties, String fileName) throws RemoteException
	{
		try
		{
			// Uses the same name mapping as loadProperties, so a file saved under a name loads
			// back under that name.
			PropertyHelper.saveProperties(properties, RemoteTypeDescriptorImpl.serverFileName(fileName));
		}
		catch (Exception e)
		{
			throw new RemoteException(e.getMessage());
		}
	}
	
	public String getInfo() throws RemoteException
	{
		return this.info;
	}

	/**
	 * Two nulls count as equal; otherwise each of name, description, mode and config is compared
	 * with equals, and the first difference returns true.
	 */
	public boolean isModified()
	{
		if (name != null)
		{
			if (!name.equals(protocol.getName()))
			{
				return true;
			}
		}
		else if (protocol.getName() != null)
		{
			return true;
		}
		
		if (description != null)
		{
			if (!description.equals(protocol.getDescription()))
			{
				return true;
			}
		}
		else if (protocol.getDescription() != null)
		{
			return true;
		}
		
		if (mode != null)
		{
			if (!mode.equals(protocol.getMode()))
			{
				return true;
			}
		}
		else if (protocol.getMode() != null)
		{
			return true;
		}
		
		if (config != null)
		{
			if (!config.equals(protocol.getConfig()))
			{
				return true;
			}
		}
		else if (protocol.getConfig() != null)
		{
			return true;
		}
		
		return false;
	}

	public void applyChanges() throws RemoteException
	{
		// Holding the protocol's monitor keeps the four setters together for any code that also
		// synchronizes on the protocol.
		synchronized (protocol)
		{
			protocol.setName(name);
			protocol.setDescription(description);
			protocol.setMode(mode);
			protocol.setConfig(config);
		}
	}
	
	public void reset() throws RemoteException
	{
		// Re-copies every field from the protocol, discarding edits that were not applied.
		setProtocol(protocol);
	}
	
	private AbstractCommProtocol protocol;
	
	private String type = this.getClass().getName();
	private String name;
	private String description;
	private String mode;
	private String config;
	private String info;
}
