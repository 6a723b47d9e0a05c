/*
 * Stand-in for the framework's service profile: Profile/Class, Name, Version, and Packages with a
 * Main package and Software packages.
 */
package org.cytato.common.core.resources;

import java.util.ArrayList;
import java.util.List;

import org.cytato.common.core.resources.service.MainPackage;
import org.cytato.common.core.resources.service.Package;
import org.cytato.common.core.resources.service.Software;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CYTATOService extends CYTATOResource {

	public CYTATOService(Element resource) {
		super(resource);
	}

	public String getServiceName() {
		return text("Profile/Name");
	}

	public String getServiceClass() {
		return text("Profile/Class");
	}

	public String getVersion() {
		return text("Profile/Version");
	}

	public List<Package> getPackages() {
		List<Package> packages = new ArrayList<Package>();
		NodeList nodes = nodes("Profile/Packages/*");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element pack = (Element) nodes.item(i);
			packages.add(pack.getTagName().equals("Main") ? new MainPackage(pack) : new Software(pack));
		}
		return packages;
	}
}
