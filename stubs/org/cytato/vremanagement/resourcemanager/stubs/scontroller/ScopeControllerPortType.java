/*
 * Stand-in for the ResourceManager's scope controller port: disposing a scope answers a request ID.
 */
package org.cytato.vremanagement.resourcemanager.stubs.scontroller;

import java.rmi.RemoteException;

public interface ScopeControllerPortType {

	String disposeScope(String scope) throws RemoteException;
}
