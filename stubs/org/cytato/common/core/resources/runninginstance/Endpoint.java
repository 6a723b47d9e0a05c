/*
 * Stand-in for the framework's running-instance endpoint: an address under an entry name.
 */
package org.cytato.common.core.resources.runninginstance;

import org.w3c.dom.Element;

public class Endpoint {

	private final Element endpoint;

	public Endpoint(Element endpoint) {
		this.endpoint = endpoint;
	}

	public String getEntryName() {
		return endpoint.getAttribute("EntryName");
	}

	public String getValue() {
		return endpoint.getTextContent().trim();
	}
}
