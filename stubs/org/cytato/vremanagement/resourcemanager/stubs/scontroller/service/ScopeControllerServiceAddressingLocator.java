/*
 * Stand-in for the ResourceManager's scope controller locator: a port that POSTs to the endpoint.
 */
package org.cytato.vremanagement.resourcemanager.stubs.scontroller.service;

import java.rmi.RemoteException;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.vremanagement.resourcemanager.stubs.RemotePort;
import org.cytato.vremanagement.resourcemanager.stubs.scontroller.ScopeControllerPortType;

public class ScopeControllerServiceAddressingLocator {

	static class Port extends RemotePort implements ScopeControllerPortType {

		Port(EndpointReferenceType endpoint) {
			super(endpoint);
		}

		public String disposeScope(String scope) throws RemoteException {
			return call("disposeScope", scope);
		}
	}

	public ScopeControllerPortType getScopeControllerPortTypePort(EndpointReferenceType endpoint) {
		return new Port(endpoint);
	}
}
