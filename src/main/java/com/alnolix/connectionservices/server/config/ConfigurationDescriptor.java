/*
 * Holds a configuration's name, description and file location as a mutable serializable bean,
 * filled either all at once by the three-argument constructor or field by field through the
 * setters; toString prints all three, quoting only the description.
 */
package com.alnolix.connectionservices.server.config;

import java.io.Serializable;

/**
 * Describes a named configuration of a type: its name, description and the location of
 * its file.
 */
public class ConfigurationDescriptor implements Serializable {
    protected String name;
    protected String description;
    protected String location;

    /**
     * Leaves all three fields null, so toString shows null for each until the setters run.
     */
    public ConfigurationDescriptor() {
    }

    public ConfigurationDescriptor(String name, String description, String location) {
        this.name = name;
        this.description = description;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String toString() {
        return "{name=" + name + ", description=\"" + description + "\", location=" + location + "}";
    }
}
