/*
 * Stand-in for the ResourceManager's binder port: add or remove resources, answering a report ID.
 */
package org.cytato.vremanagement.resourcemanager.stubs.binder;

import java.rmi.RemoteException;

public interface ResourceBinderPortType {

	String addResources(AddResourcesParameters parameters) throws RemoteException;

	String removeResources(RemoveResourcesParameters parameters) throws RemoteException;
}
