package com.alnolix.connectionservices.server;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Class to manage groups of connectors
 */
public class ConnectorGroupManager {
    /**
     * @param connectorManager Connector manager
     */
    ConnectorGroupManager(ConnectorManager connectorManager) throws IllegalArgumentException {
        // Null is rejected here so every later method can call the connector manager without
        // checking it.
        if (connectorManager == null)
            throw new IllegalArgumentException("Connector manager cannot be null");
        this.connectorManager = connectorManager;
        connectorGroups = new Hashtable<String, ConnectorGroup>();
    }

    /**
     * @param connectorManager Connector manager
     * @param connectorGroups Initialized collection of connector groups
     */
    ConnectorGroupManager(ConnectorManager connectorManager, Collection<ConnectorGroup> connectorGroups) {
        this(connectorManager);
        // Groups passed in are trimmed to connectors the manager knows, so no group names a
        // connector that does not exist; a null key set skips the trimming.
        Set<String> connectorNames = connectorManager.getConnectors().keySet(); 
        for (ConnectorGroup connectorGroup : connectorGroups) {
            if (connectorNames != null)
                connectorGroup.retainConnectors(connectorNames);
            // A later group with the same name replaces an earlier one in the table.
            this.connectorGroups.put(connectorGroup.getName(), connectorGroup);
        }
    }

    /**
     * @return Hash table of connector groups
     */
    public Hashtable<String, ConnectorGroup> getConnectorGroups() {
        // Returns a copy of the table, so callers adding or removing entries leave the manager's
        // groups unchanged; the groups themselves are shared.
        return new Hashtable<String, ConnectorGroup>(connectorGroups);
    }

    /**
     * Add connector group
     * @param connectorGroup Group of connectors
     * @throws ItemAlreadyExistsException If connector group already exists
     * @throws Exception If configuration cannot be saved for some reason
     */
    public void addConnectorGroup(ConnectorGroup connectorGroup) throws ItemAlreadyExistsException, Exception {
        String name = connectorGroup.getName();
        // A name already present is rejected rather than overwritten, and the configuration is
        // saved only when the table really changed.
        if (connectorGroups.get(name) == null) {
            connectorGroups.put(name, connectorGroup);
            save();
        }
        else
            throw new ItemAlreadyExistsException("Connector group \"" + name + "\" already exists");
    }

    /**
     * Add connector group
     * @param name Name of connector group
     * @return Newly created and added connector group
     * @throws ItemAlreadyExistsException If connector group already exists
     * @throws Exception If configuration cannot be saved for some reason
     */
    public ConnectorGroup addConnectorGroup(String name) throws ItemAlreadyExistsException, Exception {
        // The new group is added through the overload that also checks for duplicates.
        ConnectorGroup connectorGroup = new ConnectorGroup(name);
        addConnectorGroup(connectorGroup);
        // The overload called above has already saved, so configuration is saved twice on this
        // path.
        save();
        return connectorGroup;
    }

    /**
     * Check is connector group with given name exists
     * @param name Name of connector group
     * @return true if exists
     */
    public boolean containsConnectorGroup(String name) {
        // Null is answered with false here, while getConnectorGroup throws for a null name.
        if (name != null && connectorGroups.get(name) != null)
            return true;
        return false;
    }

    /**
     * Get connector group with given name (case sensitive)
     * @param name Name of connector group
     * @return Connector group with given name, if exists, null otherwise
     * @throws IllegalArgumentException If connector group name is null
     */
    public ConnectorGroup getConnectorGroup(String name) throws IllegalArgumentException {
        if (name == null)
            throw new IllegalArgumentException("Name of connector group cannot be null");
        return connectorGroups.get(name);
    }

    /**
     * Remove connector group
     * @param name Name of connector group to remove
     * @throws ItemNotFoundException If connector group cannot be found in configuration
     * @throws Exception If configuration cannot be saved for some reason
     * @return Connector group that was successfully removed
     */
    public ConnectorGroup removeConnectorGroup(String name) throws Exception {
        // Nothing is saved when the name is unknown; the caller gets ItemNotFoundException
        // instead.
        ConnectorGroup connectorGroup = connectorGroups.remove(name);
        if (connectorGroup != null)
            save();
        else
            throw new ItemNotFoundException("Connector group \"" + name + "\" not found");
        return connectorGroup;
    }

    /**
     * Get list of groups where given connector name is member
     * @param connectorName Name of Connector
     * @return Array of connector groups where given connector name is member 
     */
    public ConnectorGroup[] getGroupsOfConnector(String connectorName) {
        // Every group is scanned; the result is an empty array, never null, when no group holds
        // the connector.
        Vector<ConnectorGroup> foundGroups = new Vector<ConnectorGroup>();
        Enumeration<ConnectorGroup> groups = connectorGroups.elements();
        while (groups.hasMoreElements()) {
            ConnectorGroup group = groups.nextElement();
            if (group.containsConnector(connectorName))
                foundGroups.add(group);
        }
        ConnectorGroup[] v = new ConnectorGroup[foundGroups.size()];
        foundGroups.toArray(v);
        return v;
    }

    /**
     * Add connector to connector group
     * @param connectorName Name of connector
     * @param groupName Name of connector group to add a connector to
     * @throws IllegalArgumentException If connector group name is null
     * @throws ItemNotFoundException If connector or connector group cannot be found
     * @throws Exception If configuration cannot be saved for some reason
     * @return true if added successfully, false if connector with given name is already in group (see java.util.Set#add(Object))
     */
    public boolean addConnectorToGroup(String connectorName, String groupName) throws IllegalArgumentException, ItemNotFoundException, Exception {
        // The connector must exist in the connector manager before any group is touched, so a
        // group never gains an unknown name.
        if (connectorManager.getConnector(connectorName) == null)
            throw new ItemNotFoundException("Connector \"" + connectorName + "\" not found");
        ConnectorGroup connectorGroup = getConnectorGroup(groupName);
        if (connectorGroup == null)
            throw new ItemNotFoundException("Connector group \"" + groupName + "\" not found");
        // Saves even when the connector was already in the group and nothing changed.
        boolean result = connectorGroup.addConnector(connectorName);
        save();
        return result;
    }

    /**
     * Add connector to all existing connector groups
     * @param connectorName Name of connector to add
     * @throws ItemNotFoundException If connector cannot be found
     * @throws Exception If configuration cannot be saved for some reason
     */
    public void addConnectorToAllGroups(String connectorName) throws ItemNotFoundException, Exception {
        // Groups are changed in place one by one; one save covers all of them.
        if (connectorManager.getConnector(connectorName) == null)
            throw new ItemNotFoundException("Connector \"" + connectorName + "\" not found");
        Enumeration<ConnectorGroup> groups = connectorGroups.elements();
        while (groups.hasMoreElements()) {
            ConnectorGroup group = groups.nextElement();
            group.addConnector(connectorName);
        }
        save();
    }

    /**
     * Remove connector from connector group
     * @param connectorName Name of connector
     * @param groupName Name of connector group to remove a connector from
     * @throws ItemNotFoundException If connector or connector group cannot be found
     * @throws Exception If configuration cannot be saved for some reason
     * @return true if removed successfully, false if connector with given name is not in group (see java.util.Set#remove(Object))
     */
    public boolean removeConnectorFromGroup(String connectorName, String groupName) throws ItemNotFoundException, Exception {
        // An unknown connector is rejected even though removing it would be harmless, so callers
        // can tell a bad name from a missing member.
        if (connectorManager.getConnector(connectorName) == null)
            throw new ItemNotFoundException("Connector \"" + connectorName + "\" not found");
        ConnectorGroup connectorGroup = getConnectorGroup(groupName);
        if (connectorGroup == null)
            throw new ItemNotFoundException("Connector group \"" + groupName + "\" not found");
        boolean result = connectorGroup.removeConnector(connectorName);
        save();
        return result;
    }

    /**
     * Remove connector from all existing connector groups
     * @param connectorName Name of connector to remove
     * @throws ItemNotFoundException If connector cannot be found
     * @throws Exception If configuration cannot be saved for some reason
     */
    public void removeConnectorFromAllGroups(String connectorName) throws ItemNotFoundException, Exception {
        // Same existence check as in adding; all groups are changed before a single save.
        if (connectorManager.getConnector(connectorName) == null)
            throw new ItemNotFoundException("Connector \"" + connectorName + "\" not found");
        Enumeration<ConnectorGroup> groups = connectorGroups.elements();
        while (groups.hasMoreElements()) {
            ConnectorGroup group = groups.nextElement();
            group.removeConnector(connectorName);
        }
        save();
    }

    /**
     * Update connector group
     * @param connectorGroup Connector group to update
     * @throws ItemNotFoundException If connector group cannot be found
     * @throws Exception If configuration cannot be saved for some reason
     */
    public void updateConnectorGroup(ConnectorGroup connectorGroup) throws ItemNotFoundException, Exception {
        String name = connectorGroup.getName();
        ConnectorGroup connectorGroupToUpdate = getConnectorGroup(name);
        if (connectorGroupToUpdate == null)
            throw new ItemNotFoundException("Connector group \"" + name +"\" not found and therefore cannot be updated");
        // Saves only when the given group differs from the stored one, avoiding a write for an
        // identical update.
        if (!connectorGroupToUpdate.equals(connectorGroup)) {
            connectorGroupToUpdate.update(connectorGroup);
            save();
        }
    }

    /**
     * Update connector groups
     * @param connectorGroups New collection of connector groups
     */
    public void update(Collection<ConnectorGroup> connectorGroups) {
        if (connectorGroups != null) {
            // Incoming groups are trimmed to known connectors before they are merged, as in the
            // constructor.
            Set<String> connectorNames = connectorManager.getConnectors().keySet(); 
            int size = connectorGroups.size();
            Hashtable<String, ConnectorGroup> updatedGroups = new Hashtable<String, ConnectorGroup>(size);
            Iterator<ConnectorGroup> iterator = connectorGroups.iterator();
            while (iterator.hasNext()) {
                ConnectorGroup updatingGroup = iterator.next();
                if (connectorNames != null)
                    updatingGroup.retainConnectors(connectorNames);
                String name = updatingGroup.getName();
                // updatedGroups records the names to keep; the existing group object is updated in
                // place so references held elsewhere stay valid.
                updatedGroups.put(name, updatingGroup);
                ConnectorGroup updatedGroup = this.connectorGroups.get(name);
                if (updatedGroup != null)
                    updatedGroup.update(updatingGroup);
                else
                    this.connectorGroups.put(name, updatingGroup);
            }
            // Remove groups that are not in the given list
            Enumeration<String> names = this.connectorGroups.keys();
            // Removing while enumerating keys is allowed for Hashtable enumerations, which do not
            // fail fast.
            while (names.hasMoreElements()){
                String name = names.nextElement();
                if (updatedGroups.get(name) == null)
                    this.connectorGroups.remove(name);
            }
        }
        else
            this.connectorGroups.clear();
    }

    /**
     * Save changes within connector groups.
     * Called internally whenever some value is changed
     * @throws Exception If connector manager cannot save the configuration
     */
    public void save() throws Exception {
        // Persistence is delegated to the connector manager, which owns the whole configuration.
        connectorManager.save();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Groups are numbered from 1 in table order, which is not insertion order.
        int size = connectorGroups.size();
        if (size > 0) {
            StringBuffer sBuf = new StringBuffer("Connector groups (" + size + "):");
            Enumeration<ConnectorGroup> groups = connectorGroups.elements();
            int num = 0;
            while (groups.hasMoreElements()) {
                ConnectorGroup element = groups.nextElement();
                ++num;
                sBuf.append("\nGroup " + num + ": " + element.toString());
            }
            return sBuf.toString();
        }
        return "No connector groups specified";
    }

    /** Updatable connector groups */
    private Hashtable<String, ConnectorGroup> connectorGroups;

    /** Host connector manager */
    private final ConnectorManager connectorManager;
}
