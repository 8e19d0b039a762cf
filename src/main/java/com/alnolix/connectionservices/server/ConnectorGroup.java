package com.alnolix.connectionservices.server;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Describes a connector group. Manages a group of connectors with a string
 * name.
 */

public class ConnectorGroup implements Serializable {   
    private String name;
    private String description;
    private String assignment;
    /**
     * A TreeSet keeps the names unique and sorted, so getConnectorNames and toString list them in
     * natural order. Adding a null name throws NullPointerException.
     */
    private TreeSet<String> connectorNames = new TreeSet<String>();

    /**
     * Creates a group with the given name, leaving description
     * blank as well as assignment and having empty connector list.
     */
    public ConnectorGroup(String name) {
        setName(name);
    }

    // **** PROPERTY ****

    /**
     * Gets the name of the group.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the group.
     * @param name name of the group
     * @exception IllegalArgumentException if specified parameter is invalid
     */
    public void setName(String name) throws IllegalArgumentException {
        // Only null is rejected; an empty name is accepted.
        if (name == null) {
            throw new IllegalArgumentException("Name of connector group cannot be null");
        }
        this.name = name;
    }

    /**
     * Gets a free textual description of the group.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description for the group.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return connector group assignment.
     */
    public String getAssignment() {
        return assignment;
    }

    /**
     * Sets connector group assignment.
     */
    public void setAssignment(String assignment) {
        this.assignment = assignment;
    }

    // **** CONNECTOR LIST ****

    /**
     * Adds the specified connector to the group.
     * @param name name of the connector to add
     * @return true if the connector was not contained in the group before and
     * was successfully added, false otherwise
     */
    public boolean addConnector(String name) {
        // The contains check repeats what TreeSet.add already reports; the result is the same.
        if (!connectorNames.contains(name)) {
            connectorNames.add(name);
            return true;
        }
        return false;
    }

    /**
     * Adds all connectors specified by the <code>names</code> array to the group.
     * @param names array of the names of the connectors to add
     */
    public void addConnectors(String[] names) {
        // A null array throws NullPointerException. Names already in the group are skipped without
        // error.
        for (int i = 0; i < names.length; i++) {
            addConnector(names[i]);
        }
    }

    /**
     * Gets the number of connectors contained by the group.
     * @return the number of connectors contained by the group
     */
    public int getConnectorCount() {
        return connectorNames.size();
    }

    /**
     * Gets array of the connector names contained in the group.
     * @return array of the connector names
     */
    public String[] getConnectorNames() {
        // Returns a new array, so changing it does not affect the group.
        String[] names = new String[connectorNames.size()];
        connectorNames.toArray(names);
        return names;
    }

    /**
     * Checks if the group contains the specified connector.
     * @param name name of the connector to look up
     * @return true if the specified connector is contained in the group,
     * false otherwise
     */
    public boolean containsConnector(String name) {
        return connectorNames.contains(name);
    }

    /**
     * Removes the specified connector from the group.
     * @param name name of the connector to remove
     * @return true if the specified connector was removed, false otherwise
     */
    public boolean removeConnector(String name) {
        return connectorNames.remove(name);
    }

    /**
     * Removes all connectors from the group that are contained
     * by the specified Collection.
     * @param connectorNames Collection of the connectors to remove
     * @return true if the group content has changed
     */
    public boolean removeConnectors(Collection<String> connectorNames) {
        return this.connectorNames.removeAll(connectorNames);
    }

    /**
     * Removes all connectors from the group.
     */
    public void removeAllConnectors() {
        connectorNames.clear();
    }

    /**
     * Clears the group from connectors that are not contained
     * by the specified Collection.
     * @param connectorNames Collection that defines which connectors to retain
     * @return true if the group content has changed
     */
    public boolean retainConnectors(Collection<String> connectorNames) {
        return this.connectorNames.retainAll(connectorNames);
    }

    /**
     * Updates data of the group with the specified array of connector names
     * leaving all other properties of connector group unchanged.
     */
    public void update(String[] connectorNames) {
        // Replaces the set rather than clearing it, so duplicates in the array collapse. A null
        // array throws.
        this.connectorNames = new TreeSet<String>(Arrays.asList(connectorNames));
    }

    /**
     * Updates data of the group with data from the specified
     * <code>ConnectorGroup</code> instance leaving only name
     * of the connector group unchanged.
     */
    public void update(ConnectorGroup group) {
        description = group.description;
        assignment = group.assignment;
        // Copies the other group's names, so later changes to either group do not affect the
        // other.
        connectorNames = new TreeSet<String>(group.connectorNames);
    }

    /**
     * Creates and returns a copy of this group.
     */
    public Object clone() throws CloneNotSupportedException {
        // Builds a fresh group instead of calling super.clone, so the clone never shares the name
        // set.
        ConnectorGroup group = new ConnectorGroup(name);
        group.description = description;
        group.assignment = assignment;
        group.connectorNames.addAll(connectorNames);
        return group;
    }

    /**
     * Compares this object against the specified object.
     * Groups are equal if the names, descriptions and the names of connectors
     * they contain are the same.
     * @return true if the objects are the same
     */
    public boolean equals(Object obj) {
        if ((obj != null) && (obj instanceof ConnectorGroup)) {
            if (this == obj) {
                return true;
            }
            ConnectorGroup group = (ConnectorGroup) obj;
            // Assignment is not compared, so two groups that differ only in assignment are equal.
            // hashCode takes the name alone, which equal groups share.
            if ((name.equals(group.name)) &&
                  ((description == null) ?
                    (group.description == null) :
                    ((group.description != null) && description.equals(group.description)))) {
                int size = connectorNames.size();
                // With the sizes equal and both sets free of duplicates, checking that every name
                // is contained proves the two sets are equal.
                if (size == group.connectorNames.size()) {
                    Iterator<String> iterator = connectorNames.iterator();
                    while(iterator.hasNext()) {
                        if (!group.connectorNames.contains(iterator.next())) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Returns a string representation of the object.
     */    
    public String toString() {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("name="+name+", ");
        // A null description is printed as nothing; a set one is printed in quotes.
        sBuf.append("description="+((description == null) ? "" : ("\""+description+"\""))+", ");
        sBuf.append("connectors");
        int size = connectorNames.size();
        if (size > 0) {
            sBuf.append("("+size+")=");
            sBuf.append('{');
            Iterator<String> iterator = connectorNames.iterator();
            boolean firstAppended = false;
            while(iterator.hasNext()) {
                if (firstAppended) {
                    sBuf.append(", ");
                }
                sBuf.append("\"" + iterator.next() + "\"");
                if (!firstAppended) {
                    firstAppended = true;
                }
            }
            sBuf.append('}');
        } else {
            // An empty group prints as connectors=0, while a group of two prints as
            // connectors(2)={"a", "b"}.
            sBuf.append("=0");
        }
        return sBuf.toString();
    }       
}
