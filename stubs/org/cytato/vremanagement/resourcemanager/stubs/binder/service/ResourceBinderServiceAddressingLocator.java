/*
 * Stand-in for the ResourceManager's binder locator: a port that POSTs each request to the
 * endpoint as java.util.Properties text (targetScope, software.N.class/name/version/GHN,
 * resource.N.id/type).
 */
package org.cytato.vremanagement.resourcemanager.stubs.binder.service;

import java.io.IOException;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.vremanagement.resourcemanager.stubs.RemotePort;
import org.cytato.vremanagement.resourcemanager.stubs.binder.AddResourcesParameters;
import org.cytato.vremanagement.resourcemanager.stubs.binder.PackageItem;
import org.cytato.vremanagement.resourcemanager.stubs.binder.RemoveResourcesParameters;
import org.cytato.vremanagement.resourcemanager.stubs.binder.ResourceBinderPortType;
import org.cytato.vremanagement.resourcemanager.stubs.binder.ResourceItem;
import org.cytato.vremanagement.resourcemanager.stubs.binder.SoftwareList;

public class ResourceBinderServiceAddressingLocator {

	static class Port extends RemotePort implements ResourceBinderPortType {

		Port(EndpointReferenceType endpoint) {
			super(endpoint);
		}

		public String addResources(AddResourcesParameters parameters) throws RemoteException {
			Properties request = request(parameters.getTargetScope(), parameters.getSoftware());
			ResourceItem[] resources = parameters.getResources().getResource();
			for (int i = 1; i <= resources.length; i++) {
				request.setProperty("resource." + i + ".id", resources[i - 1].getID());
				request.setProperty("resource." + i + ".type", resources[i - 1].getType());
			}
			return call("addResources", text(request));
		}

		public String removeResources(RemoveResourcesParameters parameters) throws RemoteException {
			return call("removeResources", text(request(parameters.getTargetScope(), parameters.getSoftware())));
		}

		private static Properties request(String targetScope, SoftwareList software) {
			Properties request = new Properties();
			request.setProperty("targetScope", targetScope);
			PackageItem[] items = software.getSoftware();
			for (int i = 1; i <= items.length; i++) {
				request.setProperty("software." + i + ".class", items[i - 1].getServiceClass());
				request.setProperty("software." + i + ".name", items[i - 1].getServiceName());
				request.setProperty("software." + i + ".version", items[i - 1].getServiceVersion());
				if (items[i - 1].getTargetGHNName() != null)
					request.setProperty("software." + i + ".GHN", items[i - 1].getTargetGHNName());
			}
			return request;
		}

		private static String text(Properties request) throws RemoteException {
			StringWriter writer = new StringWriter();
			try {
				request.store(writer, null);
			} catch (IOException e) {
				throw new RemoteException("Unwritable request", e);
			}
			return writer.toString();
		}
	}

	public ResourceBinderPortType getResourceBinderPortTypePort(EndpointReferenceType endpoint) {
		return new Port(endpoint);
	}
}
