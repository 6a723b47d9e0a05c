/*
 * Stand-in for the ResourceManager's reporting port: the report of a request ID.
 */
package org.cytato.vremanagement.resourcemanager.stubs.reporting;

import java.rmi.RemoteException;

public interface ReportingPortType {

	String getReport(String id) throws RemoteException;
}
