/*
 * Stand-in for the ResourceManager's reporting locator: a port that POSTs to the endpoint.
 */
package org.cytato.vremanagement.resourcemanager.stubs.reporting.service;

import java.rmi.RemoteException;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.vremanagement.resourcemanager.stubs.RemotePort;
import org.cytato.vremanagement.resourcemanager.stubs.reporting.ReportingPortType;

public class ReportingServiceAddressingLocator {

	static class Port extends RemotePort implements ReportingPortType {

		Port(EndpointReferenceType endpoint) {
			super(endpoint);
		}

		public String getReport(String id) throws RemoteException {
			return call("getReport", id);
		}
	}

	public ReportingPortType getReportingPortTypePort(EndpointReferenceType endpoint) {
		return new Port(endpoint);
	}
}
