/*
 * RMI contract for listing the properties that depend on a named property, and for getting the
 * Properties that setting a value produces.
 */
package com.alnolix.connectionservices.remote.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

public interface RemotePropertyDependent extends Remote {

    String[] getPropertyDependants(String propertyName) throws RemoteException;

    Properties impactPropertyDependants(String name, String value) throws RemoteException;
}
