package com.alnolix.connectionservices.connector;

import com.alnolix.connectionservices.util.BooleanPropertyHelper;
import com.alnolix.connectionservices.util.PropertyHelper;
import com.alnolix.util.PropertyUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class implements single connected connector functionality. It means that there is no possibility to support more then one connection.
 * By default the connector is resetable.
 * Connecting is refused with an IllegalStateException while the connector is already connected.
*/
public abstract class SingleConnectedAbstractConnector extends AbstractConnector {
	public static final String PROPERTYNAME_MODE = "Mode";
    public static final String PROPERTYNAME_RESETABLE = "Resetable";
    
	/**
	 * Keyed by property name, so registering a helper under a name that is already present
	 * replaces the earlier one. The table is shared by every instance of this class.
	 */
	private static Hashtable<String, PropertyHelper> PROPERTY_HELPERS = new Hashtable<String, PropertyHelper>();
	
	/** Indicates whether this connector is disconnecting. By default it is not disconnecting.
	 */
	protected boolean disconnecting = false;

	static {
		// Resetable is optional; when it is absent from configuration, the current value (true by
		// default) is kept.
		PropertyHelper propertyHelper = new BooleanPropertyHelper(PROPERTYNAME_RESETABLE);
		propertyHelper.setDescription("Indicates whether the connector is able to be automaticaly reset when it disconnects.");
		propertyHelper.setRequired(false);
		addPropertyHelper(propertyHelper);
	}

	private static final boolean DEFAULT_RESETABLE = true;

	/** Indicates whether this connector is able to be reset automatically when it disconnects */
	private boolean resetable = DEFAULT_RESETABLE;
	
	/**
	 * Default constructor.
	 */
	public SingleConnectedAbstractConnector() {
	}

	/**
	 * Special constructor initializing connector with given name.
	 */
	protected SingleConnectedAbstractConnector(String name) {
		super(name);
	}
	
	/**
	 * Indicates whether this connector is resetable or not.
	 * @return whether this connector is resetable or not.
	 */
	public boolean isResetable() {
		return resetable;
	}

	/**
	 * Sets resetability flag to given.
	 * @param resetable - Sets resetability flag.
	 * @see #isResetable()
	 */
	public void setResetable(boolean resetable) {
		this.resetable = resetable;
	}
	
	/**
	 * Adds given connection to this connector connections list. Overrides lowest level addConnection function.
	 * Any connections already in the list are removed first, so the list holds only the given connection.
	 */
	@Override
	protected void addConnection(Connection connection) {
		try {
			// Clear and add happen under one lock, so other threads that synchronize on the list
			// never see it empty or holding two connections in between.
			synchronized (connections) {
				connections.clear();
				connections.add(connection);
			}
		} catch ( NullPointerException e ) {
		}
	}
	
	/**
	 * Returns first connection from the connections collection associated with this connector.
	 * <br>NOTE: <b>WARNING</b>: this method can only be used for connector that supports been used in single connection mode!!!.
	 * By default if collection is empty then null is returned.
	 * @return the first connection from the connections collection.
	 */
	protected Connection getConnection() {
		// Returns null both before any connection was added and after the list has been emptied,
		// so callers must check for null.
		if (connections != null && connections.size() > 0) {
			return connections.firstElement();
		} else {
			return null;
		}
	}
	
	/**
	 * Indicates whether this connector is disconnecting.
	 * @return indicates whether this connector is disconnecting.
	 */
	public boolean isDisconnecting() {
		return disconnecting;
	}

	@Override
	public void disconnect(Connection connection) {
		// Re-entrant guard. A disconnect that leads back into disconnect on the same connector
		// returns at once instead of recursing.
		if (disconnecting) {
			return;
		}
		// The flag is a plain field with no locking, so it guards re-entry on one thread. Two
		// threads can still both pass the check.
		disconnecting = true;
		try {
			super.disconnect(connection);
		} finally {
			// Reset in finally so that an exception from the parent does not leave the connector
			// stuck as disconnecting, which would make every later disconnect a no-op.
			disconnecting = false;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Properties management

	public Properties getProperties() {
		Properties properties = super.getProperties();
		properties.setProperty(PROPERTYNAME_RESETABLE, String.valueOf(isResetable()));
		return properties;
	}

	@Override
	public void setProperties(Properties properties) {
		super.setProperties(properties);
		// The current value is passed as the fallback, so a missing key leaves the flag unchanged
		// rather than resetting it to the default.
		setResetable(PropertyUtils.getPropertyValue(properties, PROPERTYNAME_RESETABLE, isResetable(), DEFAULT_RESETABLE));
	}
	
	public static Hashtable<String, PropertyHelper> getPropertyHelpers() {
		Hashtable<String, PropertyHelper> propertyHelpers = AbstractConnector.getPropertyHelpers();
		// Entries from this class overwrite same-named entries from the parent. The parent's table
		// must therefore be returned as a fresh copy, or the shared parent table would be altered.
		propertyHelpers.putAll(PROPERTY_HELPERS);
		return propertyHelpers;
	}

	/**
	 * Adds the given PropertyHelper to helpers list for this connector.
	 * @param propertyHelper - a propertyHelper instance.
	 */
	protected static void addPropertyHelper(PropertyHelper propertyHelper) {
		PROPERTY_HELPERS.put(propertyHelper.getName(), propertyHelper);
	}

	/**
	 * Removes the given PropertyHelper from helpers list.
	 * @param propertyName - a name of the property.
	 */
	protected static void removePropertyHelper(String propertyName) {
		PROPERTY_HELPERS.remove(propertyName);
	}

	// Properties management
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Connects this connector for the given call request, unless it is already connected.
	 *
	 * @param 			callRequest - a CallRequest instance.
	 * @throws IllegalArgumentException if given callRequest is null.
	 * @throws IOException whenever some network specific exception has occurred on connect.
	 * @throws IllegalStateException if connector is currently connected and cannot proceed connection request
	 * @throws InterruptedException if thread being waiting for connection is being interrupted
	 */
	public void connect(CallRequest callRequest) throws IllegalArgumentException, InterruptedException, IOException, IllegalStateException, SecurityException {
		// This check and the connect that follows are not atomic, so two threads can both pass it.
		if (isConnected()) {
			throw new IllegalStateException("Connector is currently connected and cannot proceed connection request");
		}
		super.connect(callRequest);
	}
	
}
