/*
 * Stand-in for the framework's running-instance profile: Profile/ServiceClass, ServiceName,
 * GHN/@UniqueID and AccessPoint/RunningInstanceInterfaces/Endpoint elements with an EntryName.
 */
package org.cytato.common.core.resources;

import java.util.ArrayList;
import java.util.List;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.common.core.resources.runninginstance.Endpoint;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CYTATORunningInstance extends CYTATOResource {

	public class AccessPoint {

		/** The endpoint under that entry name, or null. */
		public EndpointReferenceType getEndpoint(String entryName) {
			for (Endpoint endpoint : getRunningInstanceInterfaces().getEndpoint())
				if (endpoint.getEntryName().equals(entryName))
					return reference(endpoint.getValue());
			return null;
		}

		public RunningInstanceInterfaces getRunningInstanceInterfaces() {
			return new RunningInstanceInterfaces();
		}
	}

	public class RunningInstanceInterfaces {

		public List<Endpoint> getEndpoint() {
			List<Endpoint> endpoints = new ArrayList<Endpoint>();
			NodeList nodes = nodes("Profile/AccessPoint/RunningInstanceInterfaces/Endpoint");
			for (int i = 0; i < nodes.getLength(); i++)
				endpoints.add(new Endpoint((Element) nodes.item(i)));
			return endpoints;
		}
	}

	public CYTATORunningInstance(Element resource) {
		super(resource);
	}

	public AccessPoint getAccessPoint() {
		return new AccessPoint();
	}
}
