/*
 * Stand-in for the framework's service package, read from a child of Profile/Packages.
 */
package org.cytato.common.core.resources.service;

import org.w3c.dom.Element;

public abstract class Package {

	protected final Element pack;

	protected Package(Element pack) {
		this.pack = pack;
	}

	public String getName() {
		return pack.getElementsByTagName("Name").item(0).getTextContent();
	}
}
